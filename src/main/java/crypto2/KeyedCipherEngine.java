package crypto2;

/**
 * Block mode over Cipher16Core with 16-byte blocks; subkeys and tables are filled once by the
 * constructor from the key.
 */
public class KeyedCipherEngine extends BlockCipherBase {
    public int[] subkeys = new int[40];
    public int[] tables = new int[1024];

    public KeyedCipherEngine(byte[] bArr, byte[] bArr2, int i, int i2, int i3) {
        super(bArr2, 16, 16, i, i2, i3);
        Cipher16Core.setupKey(bArr, this.subkeys, this.tables);
    }

    @Override
    public void transformBlock() throws Exception {
        // Modes 3, 4 and 6 (the feedback and counter modes) run the forward cipher; every other mode decrypts.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            Cipher16Core.encryptBlock(this.iv, this.subkeys, this.tables);
        } else {
            Cipher16Core.decryptBlock(this.iv, this.subkeys, this.tables);
        }
    }
}

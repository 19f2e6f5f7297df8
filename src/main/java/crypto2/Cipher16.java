/*
 * Block cipher mode on 16-byte blocks whose constructor builds the key schedule into subkeys and
 * tables once, which every processBlock call then reuses on the iv buffer.
 */
package crypto2;

public class Cipher16 extends BlockCipherMode2 {
    public int[] subkeys = new int[40];
    public int[] tables = new int[1024];

    public Cipher16(byte[] key, byte[] iv, int mode, int padding, int direction) {
        super(iv, 16, 16, mode, padding, direction);
        Cipher16Core.setupKey(key, this.subkeys, this.tables);
    }

    @Override
    public void processBlock() throws Exception {
        Cipher16Core.encryptBlock(this.iv, this.subkeys, this.tables);
    }
}

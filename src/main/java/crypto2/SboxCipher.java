/*
 * Runs a block cipher on 8-byte blocks using an 18-entry subkey array and four 256-entry S-boxes,
 * all built in the constructor. transformBlock then encrypts or decrypts the iv buffer, depending
 * on the mode.
 */
package crypto2;

public class SboxCipher extends BlockCipherBase
{
    public int[] subkeys;
    public int[] sBox1;
    public int[] sBox2;
    public int[] sBox3;
    public int[] sBox4;
    
    public SboxCipher(final byte[] array, final byte[] array2, final int n, final int n2, final int n3) {
        // The second array goes to the base class as the iv, with block sizes 8 and 8 and the
        // three mode settings.
        super(array2, 8, 8, n, n2, n3);
        this.subkeys = new int[18];
        this.sBox1 = new int[256];
        this.sBox2 = new int[256];
        this.sBox3 = new int[256];
        this.sBox4 = new int[256];
        // initTables must fill the subkey and S-box arrays before expandKey receives them along
        // with the key.
        SboxInit.initTables(this.subkeys, this.sBox1, this.sBox2, this.sBox3, this.sBox4);
        SboxInit.expandKey(array, null, this.subkeys, this.sBox1, this.sBox2, this.sBox3, this.sBox4);
    }
    
    @Override
    public void transformBlock() throws Exception {
        // Modes 3, 4 and 6 encrypt; every other mode decrypts.
        if (this.mode != 4 && this.mode != 3 && this.mode != 6) {
            // These locals alias the same arrays, so decryption uses exactly the subkeys and
            // S-boxes built in the constructor.
            final byte[] buffer3 = this.iv;
            final int[] subkeys = this.subkeys;
            final int[] sBox1 = this.sBox1;
            final int[] sBox2 = this.sBox2;
            final int[] sBox3 = this.sBox3;
            final int[] sBox4 = this.sBox4;
            SboxInit.decryptBlock(buffer3, subkeys, sBox1, sBox2, sBox3, sBox4);
            return;
        }
        SboxInit.encryptBlock(this.iv, this.subkeys, this.sBox1, this.sBox2, this.sBox3, this.sBox4);
    }
}

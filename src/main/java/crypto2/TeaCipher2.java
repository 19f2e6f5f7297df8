/*
 * TEA block cipher on 8-byte blocks with a four-word key and a configurable round count. For modes
 * 3, 4 and 6, transformBlock runs TeaCipher.encipher on the iv buffer. For every other mode it
 * runs the decryption rounds inline and writes the two result words back into that buffer.
 */
package crypto2;

public class TeaCipher2 extends BlockCipherBase {
    public int[] key3 = new int[4];
    public int rounds = 32;

    public TeaCipher2(byte[] key, byte[] iv, int mode, int padding, int rounds, int direction) {
        super(iv, 8, 8, mode, padding, direction);
        TeaCipher.loadWords(key, this.key3);
        this.rounds = rounds;
    }

    @Override
    public void transformBlock() throws Exception {
        if (this.mode != 4 && this.mode != 3 && this.mode != 6) {
            byte[] block = this.iv;
            int[] key = this.key3;
            int count = this.rounds;
            // TEA round constant 0x9E3779B9 as a signed int.
            int delta = -1640531527;
            int sum;
            // 0x9E3779B9 times 32 wraps to -957401312, so both branches give count * delta with
            // overflow; for 32 rounds the product is simply precomputed.
            if (count == 32) {
                sum = -957401312;
            } else {
                sum = count * delta;
            }

            int left = TeaCipher.readInt(block, 0);
            int right = TeaCipher.readInt(block, 4);

            // TEA decryption rounds, running the sum back down
            for(int round = 0; round < count; ++round) {
                right -= ((left << 4) + key[2]) ^ (left + sum) ^ ((left >>> 5) + key[3]);
                left -= ((right << 4) + key[0]) ^ (right + sum) ^ ((right >>> 5) + key[1]);
                sum -= delta;
            }

            TeaCipher.writeInt(left, block, 0);
            TeaCipher.writeInt(right, block, 4);
        } else {
            TeaCipher.encipher(this.iv, this.key3, this.rounds);
        }
    }
}

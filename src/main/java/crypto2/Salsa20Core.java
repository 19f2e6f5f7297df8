package crypto2;

/**
 * Salsa20 keystream core (8, 12 or 20 rounds; 128- or 256-bit key, 64-bit nonce, 64-bit block
 * counter). process XORs the next keystream bytes into a block in place.
 */
public class Salsa20Core {
    public int[] state = new int[16];
    public int rounds = 20;
    public byte[] keyStream = new byte[64];
    /** Offset of the next unused byte in keyStream; 0 means a new block is due. */
    public int position = 0;

    static int load32(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    /**
     * Loads key, nonce (the first 8 bytes of iv) and the starting block counter; rounds is 8, 12
     * or 20. The stream index is accepted for the spec's sake; the keystream does not depend on it.
     */
    public void init(byte[] key, byte[] iv, long counter, int rounds, int streamIndex) {
        boolean longKey = key.length >= 32;
        state[0] = 0x61707865;
        state[5] = longKey ? 0x3320646e : 0x3120646e;
        state[10] = longKey ? 0x79622d32 : 0x79622d36;
        state[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            state[1 + i] = load32(key, 4 * i);
            state[11 + i] = load32(key, longKey ? 16 + 4 * i : 4 * i);
        }
        state[6] = load32(iv, 0);
        state[7] = load32(iv, 4);
        state[8] = (int) counter;
        state[9] = (int) (counter >>> 32);
        this.rounds = rounds > 0 ? rounds : 20;
        this.position = 0;
    }

    static void quarter(int[] x, int a, int b, int c, int d) {
        x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
        x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
        x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
        x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
    }

    /** Computes the keystream block of the current counter and steps the counter. */
    void nextBlock() {
        int[] x = state.clone();
        for (int i = 0; i < rounds; i += 2) {
            quarter(x, 0, 4, 8, 12);
            quarter(x, 5, 9, 13, 1);
            quarter(x, 10, 14, 2, 6);
            quarter(x, 15, 3, 7, 11);
            quarter(x, 0, 1, 2, 3);
            quarter(x, 5, 6, 7, 4);
            quarter(x, 10, 11, 8, 9);
            quarter(x, 15, 12, 13, 14);
        }
        for (int i = 0; i < 16; i++) {
            int v = x[i] + state[i];
            keyStream[4 * i] = (byte) v;
            keyStream[4 * i + 1] = (byte) (v >>> 8);
            keyStream[4 * i + 2] = (byte) (v >>> 16);
            keyStream[4 * i + 3] = (byte) (v >>> 24);
        }
        if (++state[8] == 0) {
            state[9]++;
        }
    }

    /** XORs block in place with the keystream, going on from the current position. */
    public void process(byte[] block) {
        for (int i = 0; i < block.length; i++) {
            if (position == 0) {
                nextBlock();
            }
            block[i] ^= keyStream[position];
            position = (position + 1) & 63;
        }
    }
}

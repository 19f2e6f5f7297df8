package crypto2;

/**
 * ChaCha20 keystream core (RFC 8439 block function). The state holds the constants, the 256-bit
 * key, the block counter and the nonce; a 64-bit nonce takes a 64-bit counter (original ChaCha),
 * a 96-bit nonce a 32-bit counter (RFC 8439). A 128-bit key repeats into the key words.
 */
public class ChaChaCipher {
    public int[] state = new int[16];
    public byte[] keyStream = new byte[64];
    public int[] workingState = new int[16];
    /** Offset of the next unused byte in keyStream; 0 means a new block is due. */
    public int position = 0;

    public ChaChaCipher() {
    }

    /** Clears the state and the keystream. */
    public void reset() {
        java.util.Arrays.fill(state, 0);
        java.util.Arrays.fill(keyStream, (byte) 0);
        java.util.Arrays.fill(workingState, 0);
        position = 0;
    }

    /** XORs data in place with the keystream, going on from the current position. */
    public void update(byte[] data) {
        xorKeystream(data, state, keyStream, workingState, position);
        position = (position + data.length) % 64;
    }

    private static int load32(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    /** Loads key, nonce and block counter into state. */
    public static void setupKey(int[] state, byte[] key, byte[] iv, long counter) {
        state[0] = 0x61707865;
        state[1] = key.length == 16 ? 0x3120646e : 0x3320646e;
        state[2] = key.length == 16 ? 0x79622d36 : 0x79622d32;
        state[3] = 0x6b206574;
        for (int i = 0; i < 8; i++)
            state[4 + i] = load32(key, (i * 4) % key.length);
        if (iv.length == 12) {
            state[12] = (int) counter;
            state[13] = load32(iv, 0);
            state[14] = load32(iv, 4);
            state[15] = load32(iv, 8);
        } else {
            state[12] = (int) counter;
            state[13] = (int) (counter >>> 32);
            state[14] = load32(iv, 0);
            state[15] = load32(iv, 4);
        }
    }

    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }

    /** Computes the keystream block of the current counter into keyStream and steps the counter. */
    private static void nextBlock(int[] state, byte[] keyStream, int[] workingState) {
        System.arraycopy(state, 0, workingState, 0, 16);
        for (int i = 0; i < 10; i++) {
            quarterRound(workingState, 0, 4, 8, 12);
            quarterRound(workingState, 1, 5, 9, 13);
            quarterRound(workingState, 2, 6, 10, 14);
            quarterRound(workingState, 3, 7, 11, 15);
            quarterRound(workingState, 0, 5, 10, 15);
            quarterRound(workingState, 1, 6, 11, 12);
            quarterRound(workingState, 2, 7, 8, 13);
            quarterRound(workingState, 3, 4, 9, 14);
        }
        for (int i = 0; i < 16; i++) {
            int v = workingState[i] + state[i];
            keyStream[i * 4] = (byte) v;
            keyStream[i * 4 + 1] = (byte) (v >>> 8);
            keyStream[i * 4 + 2] = (byte) (v >>> 16);
            keyStream[i * 4 + 3] = (byte) (v >>> 24);
        }
        state[12]++;
        if (state[12] == 0)
            state[13]++;
    }

    /**
     * XORs data in place with the keystream. position is the offset in keyStream of the next
     * unused byte (0: the block of the current counter is computed first); the caller keeps the
     * new position, (position + data.length) mod 64.
     */
    public static void xorKeystream(byte[] data, int[] state, byte[] keyStream, int[] workingState, int position) {
        for (int i = 0; i < data.length; i++) {
            if (position == 0)
                nextBlock(state, keyStream, workingState);
            data[i] ^= keyStream[position];
            position = (position + 1) & 63;
        }
    }
}

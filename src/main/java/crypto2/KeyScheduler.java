package crypto2;

/**
 * AES (FIPS 197) block core: key expansion into an encryption and a decryption schedule of up to
 * 60 words, and in-place encryption or decryption of one 16-byte block.
 */
public class KeyScheduler {
    public static final int[] SBOX = new int[256];
    public static final int[] INVERSE_SBOX = new int[256];

    static {
        // Walks the multiplicative group with generator 3 (p) and its inverse (q), so q is the
        // inverse of p; the S-box is the affine transform of the inverse.
        int p = 1;
        int q = 1;
        do {
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xff;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            int s = q ^ rotate8(q, 1) ^ rotate8(q, 2) ^ rotate8(q, 3) ^ rotate8(q, 4) ^ 0x63;
            SBOX[p] = s;
            INVERSE_SBOX[s] = p;
        } while (p != 1);
        SBOX[0] = 0x63;
        INVERSE_SBOX[0x63] = 0;
    }

    public static int rotate8(int value, int shift) {
        return ((value << shift) | (value >>> (8 - shift))) & 0xff;
    }

    public static int times2(int value) {
        return ((value << 1) ^ ((value & 0x80) != 0 ? 0x1B : 0)) & 0xff;
    }

    public static int multiply(int a, int b) {
        int result = 0;
        while (b != 0) {
            if ((b & 1) != 0)
                result ^= a;
            a = times2(a);
            b >>>= 1;
        }
        return result;
    }

    /**
     * Expands a 16, 24 or 32-byte key read from key[offset..offset+length). The encryption
     * schedule holds the round keys in order, the decryption schedule the same round keys from
     * the last round to the first. Returns the number of rounds (10, 12 or 14).
     */
    public static int expandKey(byte[] key, int offset, int length, int[] encrypt, int[] decrypt) {
        int words = length / 4;
        int rounds = words + 6;
        int total = 4 * (rounds + 1);
        int[] w = new int[total];
        for (int i = 0; i < words; i++) {
            int at = offset + 4 * i;
            w[i] = ((key[at] & 0xff) << 24) | ((key[at + 1] & 0xff) << 16) | ((key[at + 2] & 0xff) << 8)
                    | (key[at + 3] & 0xff);
        }
        int rcon = 1;
        for (int i = words; i < total; i++) {
            int t = w[i - 1];
            if (i % words == 0) {
                t = subWord((t << 8) | (t >>> 24)) ^ (rcon << 24);
                rcon = times2(rcon);
            } else if (words > 6 && i % words == 4) {
                t = subWord(t);
            }
            w[i] = w[i - words] ^ t;
        }
        for (int round = 0; round <= rounds; round++) {
            for (int j = 0; j < 4; j++) {
                encrypt[4 * round + j] = w[4 * round + j];
                decrypt[4 * round + j] = w[4 * (rounds - round) + j];
            }
        }
        return rounds;
    }

    public static int subWord(int word) {
        return (SBOX[(word >>> 24) & 0xff] << 24) | (SBOX[(word >>> 16) & 0xff] << 16)
                | (SBOX[(word >>> 8) & 0xff] << 8) | SBOX[word & 0xff];
    }

    public static void addRoundKey(byte[] state, int[] schedule, int round) {
        for (int c = 0; c < 4; c++) {
            int word = schedule[4 * round + c];
            state[4 * c] ^= (byte) (word >>> 24);
            state[4 * c + 1] ^= (byte) (word >>> 16);
            state[4 * c + 2] ^= (byte) (word >>> 8);
            state[4 * c + 3] ^= (byte) word;
        }
    }

    /** Substitutes every byte and shifts row r left by r (right when inverse). */
    public static void substituteAndShift(byte[] state, boolean inverse) {
        byte[] copy = new byte[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
                int value = state[4 * from + r] & 0xff;
                copy[4 * c + r] = (byte) (inverse ? INVERSE_SBOX[value] : SBOX[value]);
            }
        }
        System.arraycopy(copy, 0, state, 0, 16);
    }

    public static void mixColumns(byte[] state, boolean inverse) {
        for (int c = 0; c < 4; c++) {
            int a0 = state[4 * c] & 0xff;
            int a1 = state[4 * c + 1] & 0xff;
            int a2 = state[4 * c + 2] & 0xff;
            int a3 = state[4 * c + 3] & 0xff;
            if (inverse) {
                state[4 * c] = (byte) (multiply(a0, 14) ^ multiply(a1, 11) ^ multiply(a2, 13) ^ multiply(a3, 9));
                state[4 * c + 1] = (byte) (multiply(a0, 9) ^ multiply(a1, 14) ^ multiply(a2, 11) ^ multiply(a3, 13));
                state[4 * c + 2] = (byte) (multiply(a0, 13) ^ multiply(a1, 9) ^ multiply(a2, 14) ^ multiply(a3, 11));
                state[4 * c + 3] = (byte) (multiply(a0, 11) ^ multiply(a1, 13) ^ multiply(a2, 9) ^ multiply(a3, 14));
            } else {
                state[4 * c] = (byte) (times2(a0) ^ times2(a1) ^ a1 ^ a2 ^ a3);
                state[4 * c + 1] = (byte) (a0 ^ times2(a1) ^ times2(a2) ^ a2 ^ a3);
                state[4 * c + 2] = (byte) (a0 ^ a1 ^ times2(a2) ^ times2(a3) ^ a3);
                state[4 * c + 3] = (byte) (times2(a0) ^ a0 ^ a1 ^ a2 ^ times2(a3));
            }
        }
    }

    /** Encrypts block[0..16) in place with an encryption schedule. */
    public static void encryptBlock(byte[] block, int[] schedule, int rounds) {
        addRoundKey(block, schedule, 0);
        for (int round = 1; round < rounds; round++) {
            substituteAndShift(block, false);
            mixColumns(block, false);
            addRoundKey(block, schedule, round);
        }
        substituteAndShift(block, false);
        addRoundKey(block, schedule, rounds);
    }

    /** Decrypts block[0..16) in place with a decryption schedule. */
    public static void decryptBlock(byte[] block, int[] schedule, int rounds) {
        addRoundKey(block, schedule, 0);
        for (int round = 1; round < rounds; round++) {
            substituteAndShift(block, true);
            addRoundKey(block, schedule, round);
            mixColumns(block, true);
        }
        substituteAndShift(block, true);
        addRoundKey(block, schedule, rounds);
    }
}

package crypto2;

/**
 * DES core (FIPS 46-3). expandKey turns the 8 key bytes at an offset into a 32-word schedule (two
 * 24-bit halves of each of the 16 round keys); the block functions run the 16 rounds forward
 * (encrypt) or backward (decrypt). The word functions take the block as two little-endian words
 * (bytes 0-3 and 4-7), the byte functions the first 8 bytes of a buffer.
 */
public class KeyExpander {

    static final byte[] IP = {
        58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
        62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
        57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
        61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7
    };

    static final byte[] P = {
        16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
        2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
    };

    static final byte[] PC1 = {
        57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
        10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
        63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
        14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4
    };

    static final byte[] PC2 = {
        14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
        23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
        41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
        44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32
    };

    static final byte[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};

    static final byte[][] S = {
        {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
         0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
         4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
         15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
        {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
         3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
         0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
         13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
        {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
         13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
         13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
         1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
        {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
         13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
         10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
         3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
        {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
         14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
         4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
         11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
        {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
         10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
         9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
         4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
        {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
         13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
         1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
         6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
        {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
         1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
         7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
         2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
    };

    /** SP[box][6-bit input]: the S-box output already moved through P. */
    static final int[][] SP = new int[8][64];

    static {
        for (int box = 0; box < 8; box++) {
            for (int in = 0; in < 64; in++) {
                int row = ((in >> 4) & 2) | (in & 1);
                int col = (in >> 1) & 15;
                int s = S[box][row * 16 + col] << (28 - 4 * box);
                SP[box][in] = (int) permute(s & 0xffffffffL, 32, P);
            }
        }
    }

    /** Picks the bits named by table (1 = most significant of the width-bit input). */
    static long permute(long in, int width, byte[] table) {
        long out = 0;
        for (int i = 0; i < table.length; i++) {
            out = (out << 1) | ((in >>> (width - table[i])) & 1);
        }
        return out;
    }

    /** Builds the 16 round keys of the 8 key bytes at offset into subkeys (32 words). */
    public static void expandKey(byte[] key, int offset, int[] subkeys) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            k = (k << 8) | (key[offset + i] & 0xff);
        }
        long cd = permute(k, 64, PC1);
        int c = (int) (cd >>> 28) & 0x0fffffff;
        int d = (int) cd & 0x0fffffff;
        for (int round = 0; round < 16; round++) {
            for (int s = 0; s < SHIFTS[round]; s++) {
                c = ((c << 1) | (c >>> 27)) & 0x0fffffff;
                d = ((d << 1) | (d >>> 27)) & 0x0fffffff;
            }
            long rk = permute(((long) c << 28) | d, 56, PC2);
            subkeys[2 * round] = (int) (rk >>> 24) & 0xffffff;
            subkeys[2 * round + 1] = (int) rk & 0xffffff;
        }
    }

    static int f(int r, int[] subkeys, int round) {
        long k = ((long) subkeys[2 * round] << 24) | (subkeys[2 * round + 1] & 0xffffffL);
        long e = Integer.rotateRight(r, 1) & 0xffffffffL;
        e = (e << 32) | e;
        int out = 0;
        for (int box = 0; box < 8; box++) {
            int in = (int) ((e >>> (58 - 4 * box)) ^ (k >>> (42 - 6 * box))) & 0x3f;
            out |= SP[box][in];
        }
        return out;
    }

    static long crypt(long block, int[] subkeys, boolean forward) {
        long ip = permute(block, 64, IP);
        int l = (int) (ip >>> 32);
        int r = (int) ip;
        for (int i = 0; i < 16; i++) {
            int t = r;
            r = l ^ f(r, subkeys, forward ? i : 15 - i);
            l = t;
        }
        long pre = ((long) r << 32) | (l & 0xffffffffL);
        // the final permutation is the inverse of IP
        long out = 0;
        for (int i = 0; i < 64; i++) {
            if (((pre >>> (64 - 1 - i)) & 1) != 0) {
                out |= 1L << (64 - IP[i]);
            }
        }
        return out;
    }

    static long toBlock(int[] data) {
        return ((long) Integer.reverseBytes(data[0]) << 32) | (Integer.reverseBytes(data[1]) & 0xffffffffL);
    }

    static void fromBlock(long block, int[] data) {
        data[0] = Integer.reverseBytes((int) (block >>> 32));
        data[1] = Integer.reverseBytes((int) block);
    }

    /** Encrypts the block held as two little-endian words. */
    public static void applyForward(int[] data, int[] subkeys) {
        fromBlock(crypt(toBlock(data), subkeys, true), data);
    }

    /** Decrypts the block held as two little-endian words. */
    public static void applyInverse(int[] data, int[] subkeys) {
        fromBlock(crypt(toBlock(data), subkeys, false), data);
    }

    static long readBlock(byte[] block) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (block[i] & 0xff);
        }
        return v;
    }

    static void writeBlock(long v, byte[] block) {
        for (int i = 7; i >= 0; i--) {
            block[i] = (byte) v;
            v >>>= 8;
        }
    }

    /** Encrypts the first 8 bytes of block in place. */
    public static void encryptBlock(byte[] block, int[] subkeys) {
        writeBlock(crypt(readBlock(block), subkeys, true), block);
    }

    /** Decrypts the first 8 bytes of block in place. */
    public static void decryptBlock(byte[] block, int[] subkeys) {
        writeBlock(crypt(readBlock(block), subkeys, false), block);
    }
}

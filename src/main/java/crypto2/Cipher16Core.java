package crypto2;

/**
 * Twofish core (128-bit blocks, keys up to 256 bits). setupKey fills the 40 round subkeys and the
 * 4 x 256 key-dependent tables (each S-box already multiplied by its MDS column); encryptBlock and
 * decryptBlock work on the first 16 bytes of a buffer in place.
 */
public class Cipher16Core {

    static final byte[][] T0 = {
        {8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4},
        {14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
        {11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1},
        {13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10}
    };

    static final byte[][] T1 = {
        {2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5},
        {1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
        {4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15},
        {11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}
    };

    static final int[] Q0 = new int[256];
    static final int[] Q1 = new int[256];

    static final int[][] MDS = {
        {0x01, 0xef, 0x5b, 0x5b},
        {0x5b, 0xef, 0xef, 0x01},
        {0xef, 0x5b, 0x01, 0xef},
        {0xef, 0x01, 0xef, 0x5b}
    };

    static final int[][] RS = {
        {0x01, 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e},
        {0xa4, 0x56, 0x82, 0xf3, 0x1e, 0xc6, 0x68, 0xe5},
        {0x02, 0xa1, 0xfc, 0xc1, 0x47, 0xae, 0x3d, 0x19},
        {0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e, 0x03}
    };

    static {
        for (int x = 0; x < 256; x++) {
            Q0[x] = q(T0, x);
            Q1[x] = q(T1, x);
        }
    }

    static int ror4(int v) {
        return ((v >> 1) | (v << 3)) & 15;
    }

    static int q(byte[][] t, int x) {
        int a = x >> 4;
        int b = x & 15;
        int a1 = a ^ b;
        int b1 = (a ^ ror4(b) ^ (8 * a)) & 15;
        int a2 = t[0][a1];
        int b2 = t[1][b1];
        int a3 = a2 ^ b2;
        int b3 = (a2 ^ ror4(b2) ^ (8 * a2)) & 15;
        return (t[3][b3] << 4) | t[2][a3];
    }

    /** Product of a and b in GF(2^8) modulo poly. */
    static int mul(int a, int b, int poly) {
        int r = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                a ^= poly;
            }
            b >>= 1;
        }
        return r;
    }

    static int mdsColumn(int col, int v) {
        int r = 0;
        for (int row = 0; row < 4; row++) {
            r |= mul(MDS[row][col], v, 0x169) << (8 * row);
        }
        return r;
    }

    /** Byte j of X run through the q chain keyed by the words l (k of them). */
    static int sbox(int j, int x, int[] l, int k) {
        int y = x;
        int sh = 8 * j;
        if (k == 4) {
            y = ((j == 0 || j == 3) ? Q1[y] : Q0[y]) ^ ((l[3] >>> sh) & 0xff);
        }
        if (k >= 3) {
            y = ((j == 0 || j == 1) ? Q1[y] : Q0[y]) ^ ((l[2] >>> sh) & 0xff);
        }
        switch (j) {
            case 0:
                return Q1[Q0[Q0[y] ^ ((l[1] >>> sh) & 0xff)] ^ (l[0] & 0xff)];
            case 1:
                return Q0[Q0[Q1[y] ^ ((l[1] >>> sh) & 0xff)] ^ ((l[0] >>> sh) & 0xff)];
            case 2:
                return Q1[Q1[Q0[y] ^ ((l[1] >>> sh) & 0xff)] ^ ((l[0] >>> sh) & 0xff)];
            default:
                return Q0[Q1[Q1[y] ^ ((l[1] >>> sh) & 0xff)] ^ ((l[0] >>> sh) & 0xff)];
        }
    }

    static int h(int x, int[] l, int k) {
        int r = 0;
        for (int j = 0; j < 4; j++) {
            r ^= mdsColumn(j, sbox(j, (x >>> (8 * j)) & 0xff, l, k));
        }
        return r;
    }

    static int g(int x, int[] tables) {
        return tables[x & 0xff] ^ tables[256 + ((x >>> 8) & 0xff)] ^ tables[512 + ((x >>> 16) & 0xff)]
                ^ tables[768 + (x >>> 24)];
    }

    static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    static void writeInt(int v, byte[] b, int off) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    /** Builds the schedule of key (padded with zeros to 128, 192 or 256 bits). */
    public static void setupKey(byte[] key, int[] subkeys, int[] tables) {
        int k = key.length <= 16 ? 2 : (key.length <= 24 ? 3 : 4);
        byte[] m = new byte[8 * k];
        System.arraycopy(key, 0, m, 0, Math.min(key.length, m.length));
        int[] even = new int[k];
        int[] odd = new int[k];
        int[] s = new int[k];
        for (int i = 0; i < k; i++) {
            even[i] = readInt(m, 8 * i);
            odd[i] = readInt(m, 8 * i + 4);
            int word = 0;
            for (int row = 0; row < 4; row++) {
                int v = 0;
                for (int c = 0; c < 8; c++) {
                    v ^= mul(RS[row][c], m[8 * i + c] & 0xff, 0x14d);
                }
                word |= v << (8 * row);
            }
            s[k - 1 - i] = word;
        }
        for (int i = 0; i < 20; i++) {
            int a = h(2 * i * 0x01010101, even, k);
            int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
            subkeys[2 * i] = a + b;
            subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
        }
        for (int j = 0; j < 4; j++) {
            for (int x = 0; x < 256; x++) {
                tables[256 * j + x] = mdsColumn(j, sbox(j, x, s, k));
            }
        }
    }

    public static void encryptBlock(byte[] block, int[] subkeys, int[] tables) {
        int r0 = readInt(block, 0) ^ subkeys[0];
        int r1 = readInt(block, 4) ^ subkeys[1];
        int r2 = readInt(block, 8) ^ subkeys[2];
        int r3 = readInt(block, 12) ^ subkeys[3];
        for (int r = 0; r < 16; r++) {
            int t0 = g(r0, tables);
            int t1 = g(Integer.rotateLeft(r1, 8), tables);
            r2 = Integer.rotateRight(r2 ^ (t0 + t1 + subkeys[2 * r + 8]), 1);
            r3 = Integer.rotateLeft(r3, 1) ^ (t0 + 2 * t1 + subkeys[2 * r + 9]);
            int a = r0;
            int b = r1;
            r0 = r2;
            r1 = r3;
            r2 = a;
            r3 = b;
        }
        writeInt(r2 ^ subkeys[4], block, 0);
        writeInt(r3 ^ subkeys[5], block, 4);
        writeInt(r0 ^ subkeys[6], block, 8);
        writeInt(r1 ^ subkeys[7], block, 12);
    }

    public static void decryptBlock(byte[] block, int[] subkeys, int[] tables) {
        int r2 = readInt(block, 0) ^ subkeys[4];
        int r3 = readInt(block, 4) ^ subkeys[5];
        int r0 = readInt(block, 8) ^ subkeys[6];
        int r1 = readInt(block, 12) ^ subkeys[7];
        for (int r = 15; r >= 0; r--) {
            int a = r2;
            int b = r3;
            r2 = r0;
            r3 = r1;
            r0 = a;
            r1 = b;
            int t0 = g(r0, tables);
            int t1 = g(Integer.rotateLeft(r1, 8), tables);
            r2 = Integer.rotateLeft(r2, 1) ^ (t0 + t1 + subkeys[2 * r + 8]);
            r3 = Integer.rotateRight(r3 ^ (t0 + 2 * t1 + subkeys[2 * r + 9]), 1);
        }
        writeInt(r0 ^ subkeys[0], block, 0);
        writeInt(r1 ^ subkeys[1], block, 4);
        writeInt(r2 ^ subkeys[2], block, 8);
        writeInt(r3 ^ subkeys[3], block, 12);
    }
}

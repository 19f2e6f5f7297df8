package crypto2;

import java.math.BigInteger;

/**
 * Blowfish block core: the 18 subkeys and four S-boxes start as the hexadecimal digits of pi,
 * the key schedule mixes the key into them, and blocks of 8 bytes are encrypted or decrypted in
 * place.
 */
public class SboxInit {
    /** The first 18 + 4 * 256 32-bit words of the fraction of pi. */
    public static final int[] PI_WORDS = piWords(18 + 4 * 256);

    /** Computes pi = 16 atan(1/5) - 4 atan(1/239) in fixed point and returns its fraction. */
    public static int[] piWords(int count) {
        int bits = count * 32 + 64;
        BigInteger one = BigInteger.ONE.shiftLeft(bits);
        BigInteger pi = arctanInverse(5, one).shiftLeft(4).subtract(arctanInverse(239, one).shiftLeft(2));
        BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
        int[] words = new int[count];
        for (int i = 0; i < count; i++)
            words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
        return words;
    }

    /** atan(1/x) scaled by one, from its alternating series. */
    public static BigInteger arctanInverse(int x, BigInteger one) {
        BigInteger square = BigInteger.valueOf((long) x * x);
        BigInteger power = one.divide(BigInteger.valueOf(x));
        BigInteger sum = power;
        boolean subtract = true;
        for (int n = 3; power.signum() != 0; n += 2) {
            power = power.divide(square);
            BigInteger term = power.divide(BigInteger.valueOf(n));
            sum = subtract ? sum.subtract(term) : sum.add(term);
            subtract = !subtract;
        }
        return sum;
    }

    /** Loads the initial subkeys and S-boxes. */
    public static void initTables(int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        System.arraycopy(PI_WORDS, 0, subkeys, 0, 18);
        System.arraycopy(PI_WORDS, 18, s1, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 256, s2, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 512, s3, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 768, s4, 0, 256);
    }

    public static int readInt(byte[] data, int offset) {
        return ((data[offset % data.length] & 0xff) << 24) | ((data[(offset + 1) % data.length] & 0xff) << 16)
                | ((data[(offset + 2) % data.length] & 0xff) << 8) | (data[(offset + 3) % data.length] & 0xff);
    }

    /**
     * The key schedule: the key (repeated) is XORed into the subkeys, then the chain of
     * encryptions of the running block replaces subkeys and S-boxes. A non-null salt (bcrypt's
     * expensive schedule) is XORed into the running block, 8 bytes at a time.
     */
    public static void expandKey(byte[] key, byte[] salt, int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        for (int i = 0; i < 18; i++)
            subkeys[i] ^= readInt(key, (4 * i) % key.length);
        int[] block = new int[2];
        int saltOffset = 0;
        int[][] tables = { subkeys, s1, s2, s3, s4 };
        for (int t = 0; t < tables.length; t++) {
            int[] table = tables[t];
            for (int i = 0; i < table.length; i += 2) {
                if (salt != null) {
                    block[0] ^= readInt(salt, saltOffset);
                    block[1] ^= readInt(salt, saltOffset + 4);
                    saltOffset = (saltOffset + 8) % salt.length;
                }
                encryptWords(block, subkeys, s1, s2, s3, s4);
                table[i] = block[0];
                table[i + 1] = block[1];
            }
        }
    }

    public static int feistel(int x, int[] s1, int[] s2, int[] s3, int[] s4) {
        return ((s1[x >>> 24] + s2[(x >>> 16) & 0xff]) ^ s3[(x >>> 8) & 0xff]) + s4[x & 0xff];
    }

    public static void encryptWords(int[] block, int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        int left = block[0];
        int right = block[1];
        for (int i = 0; i < 16; i += 2) {
            left ^= subkeys[i];
            right ^= feistel(left, s1, s2, s3, s4);
            right ^= subkeys[i + 1];
            left ^= feistel(right, s1, s2, s3, s4);
        }
        block[0] = right ^ subkeys[17];
        block[1] = left ^ subkeys[16];
    }

    public static void decryptWords(int[] block, int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        int left = block[0];
        int right = block[1];
        for (int i = 17; i > 1; i -= 2) {
            left ^= subkeys[i];
            right ^= feistel(left, s1, s2, s3, s4);
            right ^= subkeys[i - 1];
            left ^= feistel(right, s1, s2, s3, s4);
        }
        block[0] = right ^ subkeys[0];
        block[1] = left ^ subkeys[1];
    }

    public static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /** Encrypts block[0..8) in place. */
    public static void encryptBlock(byte[] block, int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        int[] words = { readInt(block, 0), readInt(block, 4) };
        encryptWords(words, subkeys, s1, s2, s3, s4);
        writeInt(words[0], block, 0);
        writeInt(words[1], block, 4);
    }

    /** Decrypts block[0..8) in place. */
    public static void decryptBlock(byte[] block, int[] subkeys, int[] s1, int[] s2, int[] s3, int[] s4) {
        int[] words = { readInt(block, 0), readInt(block, 4) };
        decryptWords(words, subkeys, s1, s2, s3, s4);
        writeInt(words[0], block, 0);
        writeInt(words[1], block, 4);
    }
}

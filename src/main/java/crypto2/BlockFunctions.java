package crypto2;

/**
 * Rijndael with 16-, 24- or 32-byte blocks and 16-, 24- or 32-byte keys (AES is the 16-byte
 * block case). The round keys are 32-bit words, most significant byte first, blockSize/4 words
 * per round.
 */
public class BlockFunctions {

    static final byte[] SBOX = new byte[256];
    static final byte[] INV_SBOX = new byte[256];

    static {
        // the S-box: the inverse in GF(2^8) followed by the affine map
        int p = 1, q = 1;
        do {
            p = p ^ ((p << 1) & 0xff) ^ (((p & 0x80) != 0) ? 0x1b : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++)
            INV_SBOX[SBOX[i] & 0xff] = (byte) i;
    }

    static int rotl8(int x, int n) {
        return ((x << n) | (x >>> (8 - n))) & 0xff;
    }

    static int xtime(int b) {
        b <<= 1;
        return ((b & 0x100) != 0 ? b ^ 0x11b : b) & 0xff;
    }

    static int mul(int a, int b) {
        int r = 0;
        while (b != 0) {
            if ((b & 1) != 0)
                r ^= a;
            a = xtime(a);
            b >>>= 1;
        }
        return r;
    }

    static int subWord(int w) {
        return ((SBOX[(w >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(w >>> 16) & 0xff] & 0xff) << 16)
                | ((SBOX[(w >>> 8) & 0xff] & 0xff) << 8) | (SBOX[w & 0xff] & 0xff);
    }

    /**
     * Expands key into the round keys for the block size: encKeys for encryption, decKeys for
     * decryption (the same words, read backwards by decryptBlock). Returns the number of rounds.
     */
    public static int makeKeys(byte[] key, int blockSize, int[] encKeys, int[] decKeys) {
        int nb = blockSize / 4;
        int nk = key.length / 4;
        if ((nk != 4 && nk != 6 && nk != 8) || (nb != 4 && nb != 6 && nb != 8))
            throw new ProtocolException(102, "invalid Rijndael key or block size");
        return expandKey(key, 0, nk, nb, Math.max(nb, nk) + 6, encKeys, decKeys);
    }

    /**
     * The schedule itself, unchecked: nk key words read from key[offset..], nb words per round.
     * Both encKeys and decKeys get the nb * (rounds + 1) words in order. Returns rounds.
     */
    static int expandKey(byte[] key, int offset, int nk, int nb, int rounds, int[] encKeys, int[] decKeys) {
        int total = nb * (rounds + 1);
        int[] w = new int[total];
        for (int i = 0; i < nk; i++) {
            int at = offset + 4 * i;
            w[i] = ((key[at] & 0xff) << 24) | ((key[at + 1] & 0xff) << 16)
                    | ((key[at + 2] & 0xff) << 8) | (key[at + 3] & 0xff);
        }
        int rcon = 1;
        for (int i = nk; i < total; i++) {
            int temp = w[i - 1];
            if (i % nk == 0) {
                temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
                rcon = xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                temp = subWord(temp);
            }
            w[i] = w[i - nk] ^ temp;
        }
        System.arraycopy(w, 0, encKeys, 0, total);
        System.arraycopy(w, 0, decKeys, 0, total);
        return rounds;
    }

    static void addRoundKey(byte[] s, int[] keys, int round, int nb) {
        for (int c = 0; c < nb; c++) {
            int k = keys[round * nb + c];
            s[4 * c] ^= (byte) (k >>> 24);
            s[4 * c + 1] ^= (byte) (k >>> 16);
            s[4 * c + 2] ^= (byte) (k >>> 8);
            s[4 * c + 3] ^= (byte) k;
        }
    }

    static void shiftRows(byte[] s, int nb, boolean inverse) {
        byte[] t = new byte[4 * nb];
        for (int r = 1; r < 4; r++) {
            int shift = r == 1 ? 1 : (nb == 8 ? r + 1 : r);
            for (int c = 0; c < nb; c++) {
                int from = inverse ? (c - shift + nb) % nb : (c + shift) % nb;
                t[4 * c + r] = s[4 * from + r];
            }
            for (int c = 0; c < nb; c++)
                s[4 * c + r] = t[4 * c + r];
        }
    }

    static void mixColumns(byte[] s, int nb, boolean inverse) {
        for (int c = 0; c < nb; c++) {
            int a0 = s[4 * c] & 0xff, a1 = s[4 * c + 1] & 0xff, a2 = s[4 * c + 2] & 0xff, a3 = s[4 * c + 3] & 0xff;
            if (!inverse) {
                s[4 * c] = (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
                s[4 * c + 1] = (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
                s[4 * c + 2] = (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
                s[4 * c + 3] = (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
            } else {
                s[4 * c] = (byte) (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
                s[4 * c + 1] = (byte) (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
                s[4 * c + 2] = (byte) (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
                s[4 * c + 3] = (byte) (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
            }
        }
    }

    /** Encrypts the first blockSize bytes of block in place. */
    public static void encryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int nb = blockSize / 4;
        addRoundKey(block, keys, 0, nb);
        for (int round = 1; round <= rounds; round++) {
            for (int i = 0; i < blockSize; i++)
                block[i] = SBOX[block[i] & 0xff];
            shiftRows(block, nb, false);
            if (round != rounds)
                mixColumns(block, nb, false);
            addRoundKey(block, keys, round, nb);
        }
    }

    /** Decrypts the first blockSize bytes of block in place. */
    public static void decryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int nb = blockSize / 4;
        addRoundKey(block, keys, rounds, nb);
        for (int round = rounds - 1; round >= 0; round--) {
            shiftRows(block, nb, true);
            for (int i = 0; i < blockSize; i++)
                block[i] = INV_SBOX[block[i] & 0xff];
            addRoundKey(block, keys, round, nb);
            if (round != 0)
                mixColumns(block, nb, true);
        }
    }
}

package crypto2;

/**
 * RC2 (RFC 2268) block core on 16-bit words: key expansion into 64 round keys, the mixing and
 * mashing rounds of decryption, and whole-block encryption of 8 bytes in place.
 */
public class BlockOps8 {
    /** The key-expansion permutation of RFC 2268, from the digits of pi. */
    public static final int[] PI_TABLE = {
        0xd9, 0x78, 0xf9, 0xc4, 0x19, 0xdd, 0xb5, 0xed, 0x28, 0xe9, 0xfd, 0x79, 0x4a, 0xa0, 0xd8, 0x9d,
        0xc6, 0x7e, 0x37, 0x83, 0x2b, 0x76, 0x53, 0x8e, 0x62, 0x4c, 0x64, 0x88, 0x44, 0x8b, 0xfb, 0xa2,
        0x17, 0x9a, 0x59, 0xf5, 0x87, 0xb3, 0x4f, 0x13, 0x61, 0x45, 0x6d, 0x8d, 0x09, 0x81, 0x7d, 0x32,
        0xbd, 0x8f, 0x40, 0xeb, 0x86, 0xb7, 0x7b, 0x0b, 0xf0, 0x95, 0x21, 0x22, 0x5c, 0x6b, 0x4e, 0x82,
        0x54, 0xd6, 0x65, 0x93, 0xce, 0x60, 0xb2, 0x1c, 0x73, 0x56, 0xc0, 0x14, 0xa7, 0x8c, 0xf1, 0xdc,
        0x12, 0x75, 0xca, 0x1f, 0x3b, 0xbe, 0xe4, 0xd1, 0x42, 0x3d, 0xd4, 0x30, 0xa3, 0x3c, 0xb6, 0x26,
        0x6f, 0xbf, 0x0e, 0xda, 0x46, 0x69, 0x07, 0x57, 0x27, 0xf2, 0x1d, 0x9b, 0xbc, 0x94, 0x43, 0x03,
        0xf8, 0x11, 0xc7, 0xf6, 0x90, 0xef, 0x3e, 0xe7, 0x06, 0xc3, 0xd5, 0x2f, 0xc8, 0x66, 0x1e, 0xd7,
        0x08, 0xe8, 0xea, 0xde, 0x80, 0x52, 0xee, 0xf7, 0x84, 0xaa, 0x72, 0xac, 0x35, 0x4d, 0x6a, 0x2a,
        0x96, 0x1a, 0xd2, 0x71, 0x5a, 0x15, 0x49, 0x74, 0x4b, 0x9f, 0xd0, 0x5e, 0x04, 0x18, 0xa4, 0xec,
        0xc2, 0xe0, 0x41, 0x6e, 0x0f, 0x51, 0xcb, 0xcc, 0x24, 0x91, 0xaf, 0x50, 0xa1, 0xf4, 0x70, 0x39,
        0x99, 0x7c, 0x3a, 0x85, 0x23, 0xb8, 0xb4, 0x7a, 0xfc, 0x02, 0x36, 0x5b, 0x25, 0x55, 0x97, 0x31,
        0x2d, 0x5d, 0xfa, 0x98, 0xe3, 0x8a, 0x92, 0xae, 0x05, 0xdf, 0x29, 0x10, 0x67, 0x6c, 0xba, 0xc9,
        0xd3, 0x00, 0xe6, 0xcf, 0xe1, 0x9e, 0xa8, 0x2c, 0x63, 0x16, 0x01, 0x3f, 0x58, 0xe2, 0x89, 0xa9,
        0x0d, 0x38, 0x34, 0x1b, 0xab, 0x33, 0xff, 0xb0, 0xbb, 0x48, 0x0c, 0x5f, 0xb9, 0xb1, 0xcd, 0x2e,
        0xc5, 0xf3, 0xdb, 0x47, 0xe5, 0xa5, 0x9c, 0x77, 0x0a, 0xa6, 0x20, 0x68, 0xfe, 0x7f, 0xc1, 0xad,
    };

    /** Expands the key with an effective key length of 8 bits per key byte (at most 1024). */
    public static int[] expandKey(byte[] key) {
        int length = key.length;
        int bits = Math.min(length * 8, 1024);
        int[] expanded = new int[128];
        for (int i = 0; i < length; i++)
            expanded[i] = key[i] & 0xff;
        for (int i = length; i < 128; i++)
            expanded[i] = PI_TABLE[(expanded[i - 1] + expanded[i - length]) & 0xff];
        int bytes = (bits + 7) / 8;
        int mask = 0xff >> (8 * bytes - bits);
        expanded[128 - bytes] = PI_TABLE[expanded[128 - bytes] & mask];
        for (int i = 127 - bytes; i >= 0; i--)
            expanded[i] = PI_TABLE[expanded[i + 1] ^ expanded[i + bytes]];
        int[] schedule = new int[64];
        for (int i = 0; i < 64; i++)
            schedule[i] = expanded[2 * i] | (expanded[2 * i + 1] << 8);
        return schedule;
    }

    /** Reads a little-endian 16-bit word. */
    public static int readWord(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
    }

    public static void writeWord(int word, byte[] buffer, int offset) {
        buffer[offset] = (byte) word;
        buffer[offset + 1] = (byte) (word >>> 8);
    }

    public static int rotateRight(int word, int shift) {
        word &= 0xffff;
        return ((word >>> shift) | (word << (16 - shift))) & 0xffff;
    }

    /**
     * One reverse mixing round (R-MIX): uses round keys index down to index - 3 and returns
     * index - 4.
     */
    public static int mixRound(int[] words, int[] schedule, int index) {
        words[3] = (rotateRight(words[3], 5) - schedule[index--] - (words[2] & words[1]) - (~words[2] & words[0])) & 0xffff;
        words[2] = (rotateRight(words[2], 3) - schedule[index--] - (words[1] & words[0]) - (~words[1] & words[3])) & 0xffff;
        words[1] = (rotateRight(words[1], 2) - schedule[index--] - (words[0] & words[3]) - (~words[0] & words[2])) & 0xffff;
        words[0] = (rotateRight(words[0], 1) - schedule[index--] - (words[3] & words[2]) - (~words[3] & words[1])) & 0xffff;
        return index;
    }

    /** One reverse mashing round (R-MASH). */
    public static void mashRound(int[] words, int[] schedule) {
        words[3] = (words[3] - schedule[words[2] & 63]) & 0xffff;
        words[2] = (words[2] - schedule[words[1] & 63]) & 0xffff;
        words[1] = (words[1] - schedule[words[0] & 63]) & 0xffff;
        words[0] = (words[0] - schedule[words[3] & 63]) & 0xffff;
    }

    /** Encrypts buffer[0..8): five mixing rounds, a mash, six mixing rounds, a mash, five more. */
    public static void transformBlock(byte[] buffer, int[] schedule) {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++)
            r[i] = readWord(buffer, 2 * i);
        int index = 0;
        for (int round = 0; round < 16; round++) {
            for (int i = 0; i < 4; i++) {
                int shift = i == 3 ? 5 : i + 1;
                int sum = (r[i] + schedule[index++] + (r[(i + 3) % 4] & r[(i + 2) % 4])
                        + (~r[(i + 3) % 4] & r[(i + 1) % 4])) & 0xffff;
                r[i] = ((sum << shift) | (sum >>> (16 - shift))) & 0xffff;
            }
            if (round == 4 || round == 10) {
                for (int i = 0; i < 4; i++)
                    r[i] = (r[i] + schedule[r[(i + 3) % 4] & 63]) & 0xffff;
            }
        }
        for (int i = 0; i < 4; i++)
            writeWord(r[i], buffer, 2 * i);
    }
}

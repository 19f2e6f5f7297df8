package crypto2;

/**
 * AES (FIPS 197) block core: key expansion into an encryption and a decryption schedule of up to
 * 60 words, and in-place encryption or decryption of one 16-byte block, all done by the Rijndael
 * core in BlockFunctions.
 */
public class KeyScheduler {

    /**
     * Expands a 16, 24 or 32-byte key read from key[offset..offset+length) with the Rijndael
     * schedule of BlockFunctions (16-byte blocks). Both schedules hold the round keys in order;
     * decryptBlock reads its schedule from the last round to the first. Returns the number of
     * rounds (10, 12 or 14).
     */
    public static int expandKey(byte[] key, int offset, int length, int[] encrypt, int[] decrypt) {
        int words = length / 4;
        return BlockFunctions.expandKey(key, offset, words, 4, words + 6, encrypt, decrypt);
    }

    /** Encrypts block[0..16) in place with an encryption schedule. */
    public static void encryptBlock(byte[] block, int[] schedule, int rounds) {
        BlockFunctions.encryptBlock(block, schedule, rounds, 16);
    }

    /** Decrypts block[0..16) in place with a decryption schedule. */
    public static void decryptBlock(byte[] block, int[] schedule, int rounds) {
        BlockFunctions.decryptBlock(block, schedule, rounds, 16);
    }
}

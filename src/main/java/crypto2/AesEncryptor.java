package crypto2;

/**
 * AES on the encrypting side of the block modes: every block goes through the forward cipher
 * with the encryption key schedule.
 */
public class AesEncryptor extends BlockCipherMode2 {
    public int[] schedule = new int[64];
    public int rounds = 10;

    public AesEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits) {
        super(iv, 16, 16, mode, padding, blockBits);
        rounds = KeyScheduler.expandKey(key, 0, key.length, schedule, new int[64]);
    }

    @Override
    public void processBlock() throws Exception {
        KeyScheduler.encryptBlock(iv, schedule, rounds);
    }
}

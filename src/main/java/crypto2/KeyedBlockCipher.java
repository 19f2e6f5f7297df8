package crypto2;

/**
 * Triple-DES (EDE) encrypting block mode: 8-byte blocks, the key read as 8-byte DES keys at
 * offsets 0, 8 and 16 (a 16-byte key reuses the first as the third). The decrypting side is
 * {@link TripleKeyCipher}.
 */
public class KeyedBlockCipher extends BlockCipherMode2 {

    public int[] firstSubkey;
    public int[] secondSubkey;
    public int[] thirdSubkey;

    public KeyedBlockCipher(byte[] key, byte[] iv, int cipherMode, int padding, int encryption) {
        super(iv, 8, 8, cipherMode, padding, encryption);
        firstSubkey = new int[32];
        secondSubkey = new int[32];
        KeyExpander.expandKey(key, 0, firstSubkey);
        KeyExpander.expandKey(key, 8, secondSubkey);
        if (key.length == 24) {
            thirdSubkey = new int[32];
            KeyExpander.expandKey(key, 16, thirdSubkey);
        } else {
            thirdSubkey = firstSubkey;
        }
    }

    /** Encrypts the working block in place (every mode of the encrypting side runs the forward cipher). */
    @Override
    public void processBlock() throws Exception {
        CipherSuite.forwardRounds(iv, firstSubkey, secondSubkey, thirdSubkey);
    }
}

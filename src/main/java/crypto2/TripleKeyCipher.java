/*
 * A block cipher with 8-byte blocks that expands three 32-int subkeys from an 8-byte-spaced key.
 * transformBlock applies all three subkeys to the iv buffer, using forward or inverse rounds
 * depending on mode.
 */
package crypto2;

public class TripleKeyCipher extends BlockCipherBase {

    public int[] firstSubkey;
    public int[] secondSubkey;
    public int[] thirdSubkey;

    public TripleKeyCipher(byte[] key, byte[] iv, int cipherMode, int padding,
    int encryption) {
        // The two 8 arguments set the block sizes that the base class works with.
        super(iv, 8, 8, cipherMode, padding, encryption);
        firstSubkey = new int[32];
        secondSubkey = new int[32];

        // Subkeys come from key bytes at offsets 0, 8 and 16. A 16-byte key uses only the first
        // two offsets.
        KeyExpander.expandKey(key, 0, firstSubkey);
        KeyExpander.expandKey(key, 8, secondSubkey);
        if (key.length == 24) {
            thirdSubkey = new int[32];
            KeyExpander.expandKey(key, 16, thirdSubkey);
        } else {
            // A 16-byte key reuses the first subkey as the third
            thirdSubkey = firstSubkey;
        }
    }

    @Override
    public void transformBlock() throws Exception {
        // Modes 3, 4 and 6 run the forward rounds; every other mode runs the inverse rounds.
        switch (mode) {
            case 4:
                CipherSuite.forwardRounds(iv, firstSubkey, secondSubkey, thirdSubkey);
                break;
            case 3:
            case 6:
                CipherSuite.forwardRounds(iv, firstSubkey, secondSubkey, thirdSubkey);
                break;
            default:
                CipherSuite.inverseRounds(iv, firstSubkey, secondSubkey, thirdSubkey);
                break;
        }
    }

}

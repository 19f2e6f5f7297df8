/*
 * Runs XteaCipher2 over blocks in BlockCipherMode2. The constructor reads key into four int
 * subkeys and stores the caller's rounds and keyLength, so the field defaults of 32 and 0 are
 * always replaced. processBlock passes iv, the subkeys, rounds and keyLength to
 * XteaCipher2.xteaCipher.
 */
package crypto2;

// block cipher with 8 byte blocks and a configurable round count
public class VariableRoundCipher extends BlockCipherMode2
{
    public int[] subkeys = new int[4];
    public int rounds = 32;
    public int keyLength = 0;

    public VariableRoundCipher(byte[] key, byte[] iv, int mode, int padding, int rounds, int keyLength, int flags)
    {
        super(iv, 8, 8, mode, padding, flags);
        XteaCipher2.readKey(key, subkeys);
        this.rounds = rounds;
        this.keyLength = keyLength;
    }

    @Override
    public void processBlock() throws Exception
    {
        XteaCipher2.xteaCipher(iv, subkeys, rounds, keyLength);
    }
}

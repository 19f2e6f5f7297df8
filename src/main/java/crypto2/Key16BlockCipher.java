/*
 * Connects a block cipher with 16 subkeys to BlockCipherMode2. The constructor expands key into
 * subkeys and keyBytes through Key16Util.setupKey, which also returns the round count.
 * processBlock passes the iv array, subkeys, keyBytes and rounds to Key16Util.cryptBlock.
 */
package crypto2;

// block cipher with 8 byte blocks
public class Key16BlockCipher extends BlockCipherMode2
{
    public int[] subkeys = new int[16];
    public byte[] keyBytes = new byte[16];
    public int rounds = 16;

    public Key16BlockCipher(byte[] key, byte[] iv, int mode, int padding, int flags)
    {
        super(iv, 8, 8, mode, padding, flags);
        rounds = Key16Util.setupKey(key, subkeys, keyBytes);
    }

    @Override
    public void processBlock() throws Exception
    {
        Key16Util.cryptBlock(iv, subkeys, this.keyBytes, rounds);
    }
}

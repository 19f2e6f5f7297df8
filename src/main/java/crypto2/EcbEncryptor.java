/*
 * The key is expanded into roundKeys once, in the constructor. Each processBlock call passes the
 * base class's current block buffer, iv, together with those keys to CipherSuite3.cryptBlock.
 */
package crypto2;

/**
 * Cipher wrapper working on 8-byte blocks with a 52-entry expanded key.
 */
public class EcbEncryptor
        extends BlockCipherMode2
{
    public short[] roundKeys = new short[52];

    public EcbEncryptor(
        byte[] key,
        byte[] iv,
        int numRounds,
        int blocksize,
        int paddingSize)
    {
        super(iv,
                8,
                8,
                numRounds,
                blocksize,
                paddingSize);

        CipherSuite3.expandKey(key, roundKeys);
    }

    @Override
    public void processBlock()
        throws Exception
    {
        CipherSuite3.cryptBlock(iv, roundKeys);
    }
}

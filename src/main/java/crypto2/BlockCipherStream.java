/*
 * Stream mode on BlockCipherBase that encrypts by XORing a ChaCha keystream into the iv buffer.
 * The constructor keys the cipher state from the key, the iv and the starting counter. Each
 * transformBlock call then uses keystream from the stored position.
 */
package crypto2;

/**
 * Keystream-based streaming mode
 */
public class BlockCipherStream extends BlockCipherBase
{
    public BlockCipherStream(final byte[] key, final byte[] iv, final int bits, final int ndx, final long counter)
    {
        super(iv, 64, 64, bits, ndx, 64);
        cipherState = new ChaChaCipher();
        ChaChaCipher.setupKey(cipherState.state, key, iv, counter);
        this.streaming = true;
    }

    /**
     * Process a buffer and advance the keystream position
     */
    public void transformBlock() throws Exception
    {
        ChaChaCipher.xorKeystream(iv, cipherState.state, cipherState.keyStream, cipherState.workingState, cipherState.position);
        cipherState.position += iv.length;
        // The position stays inside one 64-byte keystream block: at 48 with a 32-byte buffer it
        // becomes 80 % 64 = 16.
        cipherState.position %= 64;
    }

    public ChaChaCipher cipherState;
}

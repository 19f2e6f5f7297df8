package crypto2;

/**
 * Stream cipher mode built on {@link BlockCipherMode2} with 64-byte blocks.
 */
public class CipherStream2 extends BlockCipherMode2 {
    /**
     * The cipher engine that processes each block.
     */
    public Salsa20Core engine = new Salsa20Core();

    public CipherStream2(byte[] key, byte[] iv, int chunk, int auth, long auth_iv, int auth_bits_or_bytes, int skip) throws FormatException {
        super(iv, 64, 64, chunk, auth, 64);
        engine.init(key, iv, auth_iv, auth_bits_or_bytes, skip);
        streaming = true;
    }

    @Override
    public void processBlock()
            throws Exception
    {
        engine.process(iv);
    }
}

/*
 * Holds per-session cipher state: a suite from initialize or attachCipher, an encrypt flag that
 * both pass on, a closed flag, and a counter that nextCounter hands out and close resets. The
 * cipher must be set before applyIv or getResult is called.
 */
package crypto2;

/**
 * Overall cipher-related state for a session.
 */
public class CipherSession2
{
    public CipherSuite2 cipher;
    public int mode;
    public boolean closed, encrypt;
    public long counter;

    public CipherSession2()
    {
        this.closed = false;
        this.counter = 0;
        this.encrypt = true;
    }

    public void initialize(final int mode) throws Exception
    {
        // The suite is looked up by the mode argument, not the mode field, together with the
        // current encrypt flag.
        this.cipher = CipherSuite2.getSuite(mode, this.encrypt);
    }

    public void attachCipher(final CipherSuite2 cipher) throws Exception
    {
        this.cipher = cipher.copy(this.encrypt);
    }

    public void setMode(final int mode)
    {
        this.mode = mode;
    }

    public void close()
    {
        this.closed = true;
        this.counter = 0;
    }

    public boolean isClosed()
    {
        return (this.closed);
    }

    public long nextCounter()
    {
        // Post-increment, so the first call after construction or close returns 0 and the next
        // returns 1.
        return (this.counter++);
    }

    public void applyIv(final byte[] iv) throws FormatException
    {
        // The IV is checked against the cipher's IV length before it is stored.
        CryptoUtil.checkIv(this.cipher.getIvLength(), iv);
        this.cipher.iv = iv;
    }

    public byte[] getResult()
    {
        return (this.cipher.iv);
    }

}

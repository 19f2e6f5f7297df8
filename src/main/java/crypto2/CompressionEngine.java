package crypto2;

/**
 * State a deflate stream (Deflater) drives its compressor through: the pending input
 * pendingBuffer[writeIndex..readIndex), the flush state and the bit output.
 */
public class CompressionEngine
{
    /** Input handed over by the stream and not yet taken into the window. */
    public byte[] pendingBuffer = null;

    /** Next pending input byte to take. */
    public int writeIndex = 0;

    /** End of the pending input. */
    public int readIndex = 0;

    /** Flush state: 0 running, 1 finish (write the last block), 2 finished, 3 flush (write a block, then run on). */
    public int flags = 0;

    /** Compressed bits waiting to be read out. */
    public BitBuffer bitWriter = new BitBuffer();

    /** True when all pending input has been taken. */
    public boolean isComplete()
    {
        return writeIndex >= readIndex;
    }
}

package crypto2;

import app.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Decompresses a data stream for reading.
 */
public class StreamInput
    extends TransformInputStream
{
    /**
     * Creates a stream with a new inflater engine.
     * @param in
     *            the input stream.
     */
    public StreamInput(InputStream in) throws IOException
    {
        super(in instanceof PushbackInputStream ? (PushbackInputStream)in : new PushbackInputStream(in, 4096), new InflaterEngine(), 4096);
        ownsSource = true;
        filter = new Crc32();
    }

    /*
     * Reads the 8-byte trailer and checks its first value against the
     * filter's checksum.
     */
    @Override
    public void flushBuffer()
        throws IOException
    {
        byte[] header = readBlock(8);
        long expected = assembleInt(header, 0, 4) & 0xffffffffL;
        long size = assembleInt(header, 4, 4) & 0xffffffffL;

        if (expected == filter.getValue())
        {
            return;
        }
        throw new ProtocolException(127, StringDecoder.decodeIndexed(3, ""));
    }

    /**
     * Closes the input stream.
     *
     * @throws IOException In case of an i/o error.
     */
    @Override
    public void close()
        throws IOException
    {
        if (closed)
        {
            return;
        }

        if (filterState != 0 && filter != null && filterState != filter.getValue())
        {
            throw new ProtocolException(127, StringDecoder.decodeIndexed(-35, ""));
        }

        if (pipe.finished())
        {
            flushBuffer();
        }

        if (ownsSource)
        {
            source.close();
        }

        closed = true;
    }
}

package crypto2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses zlib data (RFC 1950): the 2-byte header (unless headerRead is set, when it was
 * taken off before), the deflate data, then the Adler-32 trailer, which close checks.
 */
public class ZlibInputStream extends TransformInputStream {
    public boolean headerRead = false;
    public Adler32Checksum checksum = new Adler32Checksum();

    public ZlibInputStream(InputStream in, boolean ownsSource) throws IOException {
        super(in, new InflaterEngine(), 4096);
        this.ownsSource = ownsSource;
        this.filter = this.checksum;
    }

    /** Reads and checks the header: deflate method, no preset dictionary, check bits. */
    public void readHeader() throws IOException {
        int cmf = source.read();
        int flg = source.read();
        if (cmf < 0 || flg < 0)
            throw new ProtocolException(127, "truncated zlib header");
        position += 2;
        if ((cmf & 0x0f) != 8 || ((cmf << 8) | flg) % 31 != 0 || (flg & 0x20) != 0)
            throw new ProtocolException(127, "invalid zlib header");
        headerRead = true;
    }

    @Override
    public int read(byte[] out, int offset, int length) throws IOException {
        if (!headerRead)
            readHeader();
        return super.read(out, offset, length);
    }

    /** Checks the Adler-32 trailer against the data read. */
    @Override
    public void flushBuffer() throws IOException {
        byte[] trailer = readBlock(4);
        long expected = Base64Utils.unpackLong(trailer, 0, 4);
        if (expected != checksum.getValue())
            throw new ProtocolException(127, "zlib checksum mismatch");
    }
}

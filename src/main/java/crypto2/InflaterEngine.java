package crypto2;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Raw deflate decompression (RFC 1951) over java.util.zip. bitReader shows the input bytes the
 * inflater has not consumed, so that a container trailer after the compressed data can be read.
 */
public class InflaterEngine {
    public Inflater inflater = new Inflater(true);
    public BitReader bitReader = new BitReader();

    public InflaterEngine() {
        bitReader.data = new byte[0];
    }

    public void setInput(byte[] data, int offset, int length) {
        inflater.setInput(data, offset, length);
        bitReader.data = data;
        bitReader.pos = offset;
        bitReader.end = offset + length;
        bitReader.bits = 0;
        bitReader.bitCount = 0;
    }

    /** Decompresses into out; returns the count, 0 when more input is needed or the data ended. */
    public int inflate(byte[] out, int offset, int length) throws ProtocolException {
        try {
            int n = inflater.inflate(out, offset, length);
            bitReader.pos = bitReader.end - inflater.getRemaining();
            return n;
        } catch (DataFormatException e) {
            throw new ProtocolException(e, 127, ProtocolException.describe(e));
        }
    }

    public boolean finished() {
        return inflater.finished();
    }

    /** Input bytes given but not consumed. */
    public int getRemaining() {
        return inflater.getRemaining();
    }

    /** Input bytes the reader still holds: those after the end of the compressed data. */
    public int bufferedBytes() {
        return bitReader.available();
    }

    /** The input ended before the compressed data did. */
    public void handleEndOfStream() throws ProtocolException {
        if (!inflater.finished())
            throw new ProtocolException(127, "unexpected end of compressed data");
    }
}

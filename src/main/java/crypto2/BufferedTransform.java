package crypto2;

/**
 * Base of the hash transforms (digests and MACs). A subclass hashes data in update, gives the
 * value in finish and starts over in reset; offset holds the hash size in bits and result the
 * last finished hash.
 */
public abstract class BufferedTransform {

    public int offset;
    public byte[] result;

    public abstract void reset() throws FormatException;

    public abstract void update(byte[] buf, int offs, int len) throws FormatException;

    public abstract byte[] finish() throws FormatException;

    /**
     * Hashes len bytes of in and copies them to out (when out is given); returns len.
     */
    public int update(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws FormatException {
        update(in, inOffset, len);
        if (out != null && (out != in || outOffset != inOffset)) {
            System.arraycopy(in, inOffset, out, outOffset, len);
        }
        return len;
    }

    /**
     * Hashes the last len bytes of in and finishes the hash into result; returns a copy of the
     * input bytes.
     */
    public byte[] doFinal(byte[] in, int inOffset, int len) throws FormatException {
        update(in, inOffset, len);
        result = finish();
        byte[] out = new byte[len];
        System.arraycopy(in, inOffset, out, 0, len);
        return out;
    }

    /**
     * Hashes len bytes of data, returns the hash and starts over.
     */
    public byte[] processRange(byte[] data, int offs, int len) throws FormatException {
        update(data, offs, len);
        result = finish();
        byte[] hash = result.clone();
        reset();
        return hash;
    }

    public byte[] processAll(byte[] data) throws FormatException {
        return processRange(data, 0, data.length);
    }
}

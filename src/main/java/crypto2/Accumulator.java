package crypto2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Growable byte buffer that collects bytes written in pieces (key-derivation inputs,
 * stream data, key-table entries).
 */
public class Accumulator extends ByteArrayOutputStream {
    public Accumulator() {
        super();
    }

    /** Appends all of bytes (nothing for null). */
    public void append(byte[] bytes) {
        if (bytes != null)
            write(bytes, 0, bytes.length);
    }

    /** Appends the first length bytes of bytes. */
    public void appendLength(byte[] bytes, int length) {
        write(bytes, 0, length);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        append(bytes);
    }

    /** Replaces the content with the first length bytes of bytes. */
    public void put(byte[] bytes, int length) {
        reset();
        write(bytes, 0, length);
    }

    public void clear() {
        reset();
    }

    /** The internal array; only its first size() bytes are content. */
    public byte[] data() {
        return buf;
    }

    public byte[] toBytes() {
        return Arrays.copyOf(buf, count);
    }
}

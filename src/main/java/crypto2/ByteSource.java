package crypto2;

import java.io.IOException;

/**
 * Something decoded bytes are read from, in slices.
 */
public interface ByteSource {
    /** Reads up to length bytes into out at offset; returns the count, or -1 at the end. */
    int read(byte[] out, int offset, int length) throws IOException;
}

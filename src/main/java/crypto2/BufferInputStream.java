/*
 * Serves bytes from a ByteBuilder one at a time; position holds the index of the last byte read,
 * and -1 means nothing has been read yet.
 */
package crypto2;

import java.io.IOException;
import java.io.InputStream;

public class BufferInputStream extends InputStream
{
    public ByteBuilder buffer = new ByteBuilder();
    public int position = -1;

    @Override
    public int read() throws IOException
    {
        position = position + 1;
        // Reaching the end empties the buffer and rewinds. With count 3, the fourth read returns
        // -1, and later reads see nothing until the buffer is filled again.
        if ((position < 0) || (position >= buffer.count))
        {
            position = -1;
            buffer.reset();
            return -1;
        } else
            return 0xFF & buffer.byteAt(position);
    }

    @Override
    public int available() throws IOException
    {
        if (position < 0)
            return buffer.count;
        else
            return buffer.count - position - 1;
    }

    @Override
    public void close() throws IOException
    {
        buffer.reset();
        position = -1;
    }
}

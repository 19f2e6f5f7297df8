/*
 * Collects single bytes in a 1000-byte array and passes them to the wrapped stream. Pending bytes
 * are written before any bulk write, so output order is kept. With a null stream, bytes are
 * dropped but the buffer still empties.
 */
package crypto2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BufferedOutput
{
    public OutputStream out;
    public byte[] buffer = new byte[1000];
    public int count = 0;
    public boolean closed = false;


    public BufferedOutput(OutputStream out)
    {
        new Vector<>();
        new Vector<>();
        this.out = out;
    }


    public void writeBytes(byte[] src, int offs, int len) throws IOException
    {
        if (count != 0)
        {
            if (out != null)
            {
                out.write(buffer, 0, count);
            }
            count = 0;
        }

        if (len != 0 && out != null)
        {
            out.write(src, offs, len);
        }
    }


    public void writeByte(int b) throws IOException
    {
        // A full buffer is written out and reset before the new byte is stored, so count stays
        // within 0..1000.
        if (count == buffer.length)
        {
            if (out != null)
            {
                byte[] ptr = buffer;

                if (Integer.parseInt("0") == 0)
                {
                    ptr = buffer;
                }

                out.write(ptr, 0, buffer.length);
            }
            count = 0;
        }

        int offs = 0;

        if (Integer.parseInt("0") == 0)
        {
            offs = count;
        }

        count = offs + 1;
        buffer[offs] = (byte) b;
    }


    public void flush() throws IOException
    {
        // A zero length writes only the pending bytes and never touches src, so passing null here
        // is fine.
        writeBytes(null, 0, 0);

        if (out != null)
{
        out.flush();
}
    }
}

package crypto2;

import app.codec.util.Codec;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import app.StringDecoder;

/**
 * Plain socket configurator; most settings are ignored.
 */
public class RollingSocketFactory implements SocketConfigurator
{
    /**
     * Suffix counter for rolled-over file names
     */
    public static int rolloverCounter = 0;

    /**
     * Always returns false.
     *
     *  @param  socket  The data socket.
     */
    public boolean isDatagramOpen(final DatagramSocket socket)
    {
        return (false);
    }

    /**
     * Does nothing.
     *
     *  @param  socket        The stream socket.
     *  @param  sendBuffer    Unused.
     */
    public void setSocketSendBuffer(final Socket socket, final int sendBuffer) throws SocketException
    {
    }

    /**
     * Does nothing.
     *
     *  @param  socket           The stream socket.
     *  @param  receiveBuffer    Unused.
     */
    public void setSocketReceiveBuffer(final Socket socket, final int receiveBuffer) throws SocketException
    {
    }

    /**
     * Creates a datagram socket.
     *
     *  @param  address     The address to bind the socket to.
     *  @param  port        The port to bind the socket to.
     *  @param  connected   Unused.
     *
     *  @return   The created socket.
     */
    public DatagramSocket createDatagramSocket(final InetAddress address, final int port, final boolean connected) throws java.io.IOException
    {
        // With a null address the socket binds to the wildcard address; port 0 picks any free
        // port.
        return (new DatagramSocket(port, address));
    }

    /**
     * Does nothing.
     */
    public void connectDatagramSocket(final DatagramSocket socket, final InetAddress address, final int port)
        throws IllegalArgumentException, SecurityException
    {
    }

    /**
     * Does nothing.
     *
     *  @param  socket        The data socket.
     *  @param  sendBuffer    Unused.
     */
    public void setDatagramSendBuffer(final DatagramSocket socket, final int sendBuffer) throws SocketException
    {
    }

    /**
     * Does nothing.
     *
     *  @param  socket           The data socket.
     *  @param  receiveBuffer    Unused.
     */
    public void setDatagramReceiveBuffer(final DatagramSocket socket, final int receiveBuffer) throws SocketException
    {
    }

    /**
     * Sets the DatagramPacket data buffer to contain exactly the number of bytes requested.
     *
     *  @param  packet     DatagramPacket to modify.
     *  @param  buffer     User buffer containing the desired data.
     *  @param  offset     Index of the first valid byte in the user buffer.
     *  @param  numBytes   Number of valid bytes to copy to the packet.
     *
     *  @see java.net.DatagramPacket
     */
    public void setPacketData(final DatagramPacket packet, final byte[] buffer, final int offset, final int numBytes)
    {
        // A fresh array sized to numBytes lets the packet own its data; later writes to the
        // caller's buffer do not reach it.
        byte[] localBuffer =  new byte[numBytes];
        // Throws IndexOutOfBoundsException if offset plus numBytes runs past the end of buffer.
        System.arraycopy(buffer, offset, localBuffer, 0, numBytes);
        packet.setData(localBuffer);
        packet.setLength(numBytes);
    }

    /**
     * Open a file supporting random reads and writes. An existing file is cut to the given
     * length and the file pointer is placed at that length.
     *
     *  @param  fileName    File name.
     *  @param  maxFileLength  Length (in bytes) to keep; 0 recreates the file.
     *
     *  @return  An opened RandomAccessFile.
     */
    public RandomAccessFile openRandomAccessFile(final String fileName, final long maxFileLength) throws java.io.IOException
    {
        File file = new File(fileName);
        RandomAccessFile randFile = null;

        // Zero means start empty: any existing file is deleted and reopened.
        if (maxFileLength == 0)
        {
            if (file.exists())
              file.delete();

            randFile = new RandomAccessFile(fileName, StringDecoder.decode(-18, "<8"));  //$NON-NLS-1$
        }
        else
        {
            if (file.exists())
            {
                // The counter is static and never reset, so each rollover gets a new suffix, for
                // example "log.txt0", then "log.txt1".
                File tempFile = new File(Codec.startBuilder(fileName).append(rolloverCounter++).toString());
                // The rename result is not checked; if it fails, the streams below act on the
                // wrong file.
                file.renameTo(tempFile);
                FileInputStream input = new FileInputStream(tempFile);
                FileOutputStream output = new FileOutputStream(fileName);

                byte[] buffer = new byte[4096];
                long total = 0;
                int count;

                // Copies at most maxFileLength bytes. With limit 5000 and 4096-byte reads, the
                // first read writes 4096 bytes and the second is cut to 904.
                while ((count = input.read(buffer)) != -1)
                {
                    // The limit is checked before writing so the last chunk is trimmed to exactly
                    // the remaining bytes.
                    boolean atLimit = (total + count) >= maxFileLength;
                    if (atLimit)
                        count = (int)(maxFileLength - total);
                    output.write(buffer, 0, count);
                    total += count;
                    if (atLimit)
                      break;
                }
                // The streams are not closed if a read or write throws.
                output.close();
                input.close();
                // The rolled-over copy is removed once the kept prefix has been written back.
                tempFile.delete();
            }

            randFile = new RandomAccessFile(fileName, StringDecoder.decode(5, "wq"));  //$NON-NLS-1$
            // Seeking puts the pointer at the end of the kept bytes; if the file was shorter, it
            // goes to the file's end so the next write leaves no gap.
            randFile.seek(Math.min(maxFileLength, randFile.length()));
        }

        return (randFile);
    }

}

/*
 * Compresses bytes into a buffered output using a hash-chain matching engine, whose fields are the
 * state that every call shares. writeRange hands input to the engine in chunks and calls refill
 * until each chunk is consumed. refill moves pending input into the sliding window, lets the
 * matcher emit blocks into its bit writer, and copies finished bytes through the 4096-byte buffer
 * to the output. flush and finish set the engine flag to 3 or 1 and keep refilling until the flag
 * becomes 0 or 2 and no bits remain.
 */
package crypto2;

import app.StringDecoder;

import java.io.IOException;

public class Deflater
{
    public BufferedOutput output = null;

    public CompressionEngine engine = null;

    public byte[] buffer = null;

    public Deflater(
        BufferedOutput out)
    {
        HashChainMatcher matcher = new HashChainMatcher();
        output = out;
        buffer = new byte[4096];
        engine = matcher;
    }

    public void writeBytes(
        byte[] data,
        int length)
        throws IOException
    {
        if (length > 0)
        {
            output.writeBytes(data, 0, length);
        }
    }

    public void writeRange(
        byte[] data,
        int offset,
        int length)
        throws IOException
    {
        while (length > 0)
        {
            // Input goes to the engine at most 1000 bytes at a time; for example, 2500 bytes are
            // handed over as 1000, 1000 and 500.
            int chunkSize = length < 1000 ? length : 1000;
            engine.pendingBuffer = data;
            engine.writeIndex = offset;
            engine.readIndex = offset + chunkSize;

            while (!engine.isComplete())
            {
                // A refill that writes nothing while the chunk is still unconsumed is a stall, so
                // it fails with an IOException instead of looping forever.
                if (refill() <= 0 && !engine.isComplete())
                {
                    throw new IOException(StringDecoder.decode("", 3));
                }
            }
            offset += chunkSize;
            length -= chunkSize;
        }
    }

    public void flush()
        throws IOException
    {
        engine.flags = 3;

        while (!(engine.flags == 0 && engine.bitWriter.isEmpty()))
        {
            if (refill() <= 0)
            {
                if (engine.flags == 0 && engine.bitWriter.isEmpty())
                {
                    // Nothing was written, but the flush has already completed, so continue just
                    // re-tests the loop condition and leaves the loop.
                    continue;
                }

                throw new ProtocolException(199, StringDecoder.decode("", 3));
            }
        }

        if (engine.bitWriter.used > 0)
        {
            // empty stored block to bring the output to a byte boundary
            engine.bitWriter.writeBits(0, 3);
            engine.bitWriter.flushBits();
            // The stored header is three zero bits; after alignment come a length of 0 and its
            // ones' complement, 65535.
            engine.bitWriter.writeBits(0, 16);
            engine.bitWriter.writeBits(65535, 16);
        }

        int maxRead = engine.bitWriter.readBytes(buffer, 0, buffer.length);

        if (maxRead > 0)
        {
            output.writeBytes(buffer, 0, maxRead);
        }
        output.flush();
    }

    public void finish()
        throws IOException
    {
        engine.flags = 1;

        while (!(engine.flags == 2 && engine.bitWriter.isEmpty()))
        {
            // Finishing ends once the final block has been emitted, which refill marks by changing
            // the flag from 1 to 2.
            if (refill() <= 0 && !(engine.flags == 2 && engine.bitWriter.isEmpty()))
            {
                throw new ProtocolException(199, StringDecoder.decode("", 3));
            }
        }
        output.flush();
    }

    public void writeShort(
        int value)
        throws IOException
    {
        // Bytes go out low byte first, so 0x1234 is written as 0x34 then 0x12.
        output.writeByte((byte)value);
        output.writeByte((byte)(value >> 8));
    }

    public void writeInt(
        int value)
        throws IOException
    {
        writeShort(value);
        writeShort(value >> 16);
    }

    public final int refill()
        throws IOException
    {
        HashChainMatcher matcher = (HashChainMatcher)engine;
        int writeEnd;

        if (!matcher.bitWriter.isEmpty())
        {
            writeEnd = matcher.readInto(buffer, 0, buffer.length);
        }
        else
        {
            if (matcher.writeIndex < matcher.readIndex)
            {
                // Sliding keeps only the 32768 bytes before the current offset. For example, an
                // offset of 40000 moves the window down by 7232: hash heads below 7232 become
                // empty (-1), and the rest are reduced by 7232.
                if (matcher.length + matcher.readIndex - matcher.writeIndex >= 65535)
                {
                    // slide the window down and rebase the hash chains
                    int slideAmount = matcher.offset - 32768;
                    System.arraycopy(matcher.buffer, slideAmount, matcher.buffer, 0, matcher.length - slideAmount);

                    for (int i = 0; i < 16384; i++)
                    {
                        int head = matcher.hashHead[i] & 65535;

                        if (head != 65535)
                        {
                            if (head < slideAmount)
                            {
                                matcher.hashHead[i] = -1;
                            }
                            else
                            {
                                matcher.hashHead[i] = (short)(matcher.hashHead[i] - (short)slideAmount);
                            }
                        }
                    }

                    // Chain links for the kept positions move down by the same amount, and links
                    // into the discarded part are cut.
                    for (int j = slideAmount; j < matcher.offset; j++)
                    {
                        int chain = matcher.prevChain[j] & 65535;

                        if (chain != 65535 && chain >= slideAmount)
                        {
                            matcher.prevChain[j - slideAmount] = (short)(chain - slideAmount);
                        }
                        else
                        {
                            matcher.prevChain[j - slideAmount] = -1;
                        }
                    }
                    matcher.offset -= slideAmount;
                    matcher.length -= slideAmount;
                }

                // Copies as much pending input as fits and advances writeIndex past it.
                int copyLength = Math.min(65535 - matcher.offset, matcher.readIndex - matcher.writeIndex);
                System.arraycopy(matcher.pendingBuffer, matcher.writeIndex, matcher.buffer, matcher.length, copyLength);
                matcher.length += copyLength;
                matcher.writeIndex += copyLength;
            }

            // With at least 257 bytes available past the current offset, the matcher may fill a
            // block, which is written as non-final.
            if (matcher.offset + 257 <= matcher.length && matcher.flush(true))
            {
                matcher.coder.writeBlock(matcher.bitWriter, false);
                matcher.coder.reset();
                writeEnd = matcher.readInto(buffer, 0, buffer.length);
            }
            else if (matcher.flags != 1 && matcher.flags != 3)
            {
                // With no flush or finish pending, a finished stream only drains its output and an
                // idle one reports 0 bytes.
                if (matcher.flags == 2)
                {
                    writeEnd = matcher.readInto(buffer, 0, buffer.length);
                }
                else
                {
                    writeEnd = 0;
                }
            }
            else
            {
                // A requested flush or finish processes the rest of the window. If data is still
                // left, a non-final block is written, and the flush or finish loop calls refill
                // again.
                matcher.flush(false);

                if (matcher.offset != matcher.length)
                {
                    matcher.coder.writeBlock(matcher.bitWriter, false);
                    matcher.coder.reset();
                    writeEnd = matcher.readInto(buffer, 0, buffer.length);
                }
                else
                {
                    // The last block is written only when the window is exhausted. It is marked
                    // final for finish, and finish also aligns the bits to a byte; the flag then
                    // becomes 2 after finish or 0 after flush.
                    matcher.coder.writeBlock(matcher.bitWriter, matcher.flags == 1);
                    matcher.coder.reset();

                    if (matcher.flags == 1)
                    {
                        matcher.bitWriter.flushBits();
                    }
                    matcher.flags = matcher.flags == 1 ? 2 : 0;
                    writeEnd = matcher.readInto(buffer, 0, buffer.length);
                }
            }
        }

        writeBytes(buffer, writeEnd);
        return writeEnd;
    }
}

/*
 * Keeps recent output in a circular window. Literal bytes and back-reference copies are appended
 * at writePos, bytes can be filled straight from a BitReader, and readOut drains what has
 * accumulated. readPos counts bytes written but not yet read out; appending raises it and readOut
 * lowers it.
 */
package crypto2;

import app.StringDecoder;

/**
 * Circular byte buffer for copying back-references.
 * The window size must be a power of 2, since positions are masked with size - 1.
 */
public class SlidingWindow
{
    public int windowSize = 0;
    public int windowMask = 0;
    public byte[] buffer = null;

    public int readPos = 0;
    public int writePos = 0;

    public SlidingWindow(int wSize)
    {
        windowSize = wSize;
        windowMask = wSize-1;
        buffer = new byte[wSize];
    }


    public void putByte(int b)
    {
        readPos++;
        buffer[writePos++] = (byte) b;
        writePos &= windowMask;
    }


    public void copyMatch(int length, int matchPos)
    {
        readPos += length;
        // The source index is matchPos bytes behind writePos, wrapped: with size 8, writePos 2 and
        // matchPos 3 it is 7.
        int pos1 = (writePos - matchPos) & windowMask;

        // The wrapping loop is chosen when either the source run or the target run could pass the
        // end of the array.
        if (pos1 > windowSize-length || writePos >= windowSize-length)
        {
            // Byte-wise copy, wrapping around the end of the window
            for (int n = 0; n < length; n++)
            {
                buffer[writePos++] = buffer[pos1++];
                writePos &= windowMask;
                pos1 &= windowMask;
            }
        }
        else
        {
            // Use the fast array copy
            if (length <= matchPos)
            {
                System.arraycopy(buffer, pos1, buffer, writePos, length);
                writePos += length;
            }
            else
            {
                // Source and target overlap: replicate byte by byte
                for (int i = 0; i < length; i++)
                {
                    buffer[writePos++] = buffer[pos1++];
                    writePos &= windowMask;
                    pos1 &= windowMask;
                }
            }
        }
    }


    public int fillFrom(BitReader reader, int cnt) throws ProtocolException
    {
        // The count is capped by the free space (windowSize - readPos) and by what the reader has
        // available.
        int avail = windowSize-readPos;

        if (avail < cnt)
        {
            cnt = avail;
        }

        cnt = (reader.available() < cnt) ? reader.available() : cnt;

        int i = windowSize;

        if (Integer.parseInt("0") == 0)
    {
            i -= writePos;
    }

        if (cnt > i)
        {
            // A count that crosses the end is read in two parts; the second part, starting at
            // index 0, is attempted only if the first part filled up to the end.
            int c1 = reader.readBytes(buffer, writePos, i);
            if (c1 == i)
            {
                cnt = c1 + reader.readBytes(buffer, 0, cnt-i);
            }
            else
            {
                cnt = c1;
            }
        }
        else
        {
            cnt = reader.readBytes(buffer, writePos, cnt);
        }

        writePos = (writePos + cnt) & windowMask;
        readPos += cnt;

        return cnt;
    }


    public int readOut(byte[] bytes, int pos, int cnt) throws ProtocolException
    {
        int from = 0;
        int to = 0;

        if (cnt > readPos)
        {
            to = readPos;
            from = writePos;
        }
        else
        {
            to = cnt;
            int dpos = 0;
            if (Integer.parseInt("0") == 0)
{
            dpos -= readPos;
}
            // from is the end index of the oldest cnt pending bytes. With size 8, writePos 2,
            // readPos 5 and cnt 5 it is 2, and since to - from is 3, the bytes come from indices
            // 5..7, then 0..1.
            from = (writePos + dpos + cnt) & windowMask;
        }

        int n = (to - from);
        int len = to;
        if (n > 0)
        {
            System.arraycopy(buffer, windowSize-n, bytes, pos, n);
            pos += n;
            len = from;
        }

        System.arraycopy(buffer, from-len, bytes, pos, len);
        readPos -= to;

        if (readPos < 0)
        {
            throw new ProtocolException(199, StringDecoder.decode(147, "d}{rxo9tth=xvlmgg"));
        }

        return to;
    }
}

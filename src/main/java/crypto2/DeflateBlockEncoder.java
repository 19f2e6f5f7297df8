/*
 * Buffers up to 16384 literals and matches, counts their symbol frequencies, and then writes them
 * as one dynamic-Huffman deflate block. addLiteral and addMatch store each entry in window and
 * distances and bump the literal/length or distance frequency tables; they return true once the
 * buffer is full, so the caller knows to flush. writeBlock builds both code trees from those
 * counts, sends their code lengths through bitLengthTree, writes the header and then every
 * buffered entry with its extra bits. writeBlock leaves the counts and windowPos as they are;
 * reset clears them.
 */
package crypto2;

public class DeflateBlockEncoder
{
    /**
     * Capacity of window and distances; the add methods report a full buffer when windowPos
     * reaches it.
     */
    private static final int WINDOW_SIZE = 16384;
    /**
     * Deflate's literal/length alphabet runs 0..285: 256 is end of block and 285 codes the longest
     * match.
     */
    private static final int MAX_LENGTH_CODE = 285;
    /**
     * Deflate distance codes run 0..29.
     */
    private static final int MAX_DISTANCE_CODE = 29;
    private static final int FIRST_LENGTH_CODE = 257;

    // order in which the code length code lengths are written
    public byte codeLengthOrder[] = new byte[19];
    public HuffmanEncoder literalTree;
    public HuffmanEncoder distanceTree;
    public HuffmanCoder bitLengthTree;

    // literal bytes, or match lengths minus 3
    public byte[] window;
    // match distances, 0 for literals
    public short[] distances;
    /**
     * Number of buffered entries, which is also the next free slot.
     */
    public int windowPos;

    public DeflateBlockEncoder()
    {
        // Slot i holds the code-length symbol sent i-th in the header, so writeBlock can trim
        // trailing unused symbols.
        codeLengthOrder[0] = 16;
        codeLengthOrder[1] = 17;
        codeLengthOrder[2] = 18;
        codeLengthOrder[3] = 0;
        codeLengthOrder[4] = 8;
        codeLengthOrder[5] = 7;
        codeLengthOrder[6] = 9;
        codeLengthOrder[7] = 6;
        codeLengthOrder[8] = 10;
        codeLengthOrder[9] = 5;
        codeLengthOrder[10] = 11;
        codeLengthOrder[11] = 4;
        codeLengthOrder[12] = 12;
        codeLengthOrder[13] = 3;
        codeLengthOrder[14] = 13;
        codeLengthOrder[15] = 2;
        codeLengthOrder[16] = 14;
        codeLengthOrder[17] = 1;
        codeLengthOrder[18] = 15;
        // maintain encoding tables for literal/length and distance codes
        literalTree = new HuffmanEncoder(MAX_LENGTH_CODE + 1, 15);
        distanceTree = new HuffmanEncoder(MAX_DISTANCE_CODE + 1, 15);
        // table for encoding the code lengths of both trees
        bitLengthTree = new HuffmanCoder(19, 7);
        window = new byte[WINDOW_SIZE];
        distances = new short[WINDOW_SIZE];
        windowPos = 0;
    }

    /**
     * Replaces the three trees with fresh ones, dropping all frequency counts, and zeroes the
     * buffers so a new block can be gathered.
     */
    public void reset()
    {
        literalTree = new HuffmanEncoder(MAX_LENGTH_CODE + 1, 15);
        distanceTree = new HuffmanEncoder(MAX_DISTANCE_CODE + 1, 15);
        bitLengthTree = new HuffmanCoder(19, 7);
        for (int i = 0; i < WINDOW_SIZE; i++)
        {
            window[i] = 0;
            distances[i] = 0;
        }
        windowPos = 0;
    }

    /**
     * Distance 0 marks the entry as a literal, so ch is expected in 0..255; it also indexes the
     * literal/length frequency table.
     */
    public boolean addLiteral(int ch)
    {
        window[windowPos] = (byte)ch;
        distances[windowPos] = 0;
        windowPos++;
        literalTree.frequencies[ch]++;
        return windowPos == WINDOW_SIZE;
    }

    /**
     * Stores length - 3 in one byte, which fits lengths 3..258. The distance is stored as a short
     * and is read back unsigned. A distance of 0 would be mistaken for a literal, so distances
     * start at 1.
     */
    public boolean addMatch(int length, int distance)
    {
        window[windowPos] = (byte)(length - 3);
        distances[windowPos] = (short)distance;
        windowPos++;
        length -= 3;
        int lengthCode = lengthCode(length);
        literalTree.frequencies[lengthCode]++;
        int distanceCode = distanceCode(distance);
        distanceTree.frequencies[distanceCode]++;
        return windowPos == WINDOW_SIZE;
    }

    // helpers
    public final int lengthCode(int length)
    {
        // Takes the match length minus 3 (0..255). Each halving above 7 moves four codes up: 20
        // halves to 10 and then 5, giving 257 + 4 + 4 + 5 = 270. The value 255 (a 258-byte match)
        // maps straight to 285.
        if (length == 255)
        {
            return MAX_LENGTH_CODE;
        }
        int code = FIRST_LENGTH_CODE;
        for (; length >= 8; length >>= 1)
        {
            code += 4;
        }
        return code + length;
    }

    /**
     * Maps a distance of 1..32768 to code 0..29 by finding the top bits of distance - 1. For
     * distance 100, value 99 is above 31, giving code 8 and value 6; 6 is above 3, giving code 10
     * and value 3; the result is 13, which covers distances 97..128.
     */
    public final int distanceCode(int distance)
    {
        int code = 0;
        int value = distance - 1;
        if (value > 511)
        {
            code = 16;
            value >>= 8;
        }
        if (value > 31)
        {
            code += 8;
            value >>= 4;
        }
        if (value > 7)
        {
            code += 4;
            value >>= 2;
        }
        if (value > 3)
        {
            code += 2;
            value >>= 1;
        }
        return code + value;
    }

    /**
     * Writes the buffered entries, then the end-of-block symbol, as one block. lastBlock sets the
     * deflate final-block bit.
     */
    public void writeBlock(BitBuffer out, boolean lastBlock) throws ProtocolException
    {
        // Counts the single end-of-block symbol so that it is given a code.
        literalTree.frequencies[256/* EOB */]++;
        literalTree.buildCodes();
        distanceTree.buildCodes();
        literalTree.buildSymbols();
        distanceTree.buildSymbols();
        literalTree.countFrequencies(bitLengthTree);
        distanceTree.countFrequencies(bitLengthTree);
        // bitLengthTree's codes are built only after both trees have passed through
        // countFrequencies.
        bitLengthTree.buildCodes();
        // number of code length codes to send
        int childCount = 4;
        // Searches from the end of the order for the last symbol with a nonzero entry; at least 4
        // are sent, because HCLEN counts from 4.
        for (int i = 18; i > childCount; i--)
        {
            if (bitLengthTree.symbolData[codeLengthOrder[i]] != 0)
            {
                childCount = i + 1;
            }
        }
        // start encoding
        out.writeBits(lastBlock ? 1 : 0, 1); // final
        // Block type 2 means dynamic Huffman codes.
        out.writeBits(2, 2);
        // dynamic tree start
        out.writeBits(literalTree.usedLength() - 257, 5);
        out.writeBits(distanceTree.usedLength() - 1, 5);
        out.writeBits(childCount - 4, 4);
        for (int i = 0; i < childCount; i++)
        {
            out.writeBits(bitLengthTree.symbolData[codeLengthOrder[i]], 3);
        }
        literalTree.write(out, bitLengthTree);
        distanceTree.write(out, bitLengthTree);
        // From here on, emitted symbols go into the same bit stream as the header.
        literalTree.output = out;
        distanceTree.output = out;
        // follow the window
        for (int i = 0; i < windowPos; i++)
        {
            // A distance of 0 marks a literal; the stored byte is masked back to 0..255.
            if (distances[i] == 0)
            {
                literalTree.emitSymbol(window[i] & 255);
            }
            else
            {
                int len = window[i] & 255;
                int dist = distances[i] & 0xffff;

                // create encoded length
                int lenextra = lengthCode(len);

                // create encoded distance
                int distRemainder = dist - 1;
                int distcode = distanceCode(dist);

                literalTree.emitSymbol(lenextra);
                // Length codes 261..284 carry (code - 261) / 4 extra bits. For example, code 270
                // takes 2 bits, len & 3; codes 257..260 and 285 carry none.
                if (lenextra >= 261 && lenextra <= 284)
                {
                    int extraBits = (lenextra - 261) / 4;
                    out.writeBits(len & ((1 << extraBits) - 1), extraBits);
                }

                distanceTree.emitSymbol(distcode);
                // Distance codes 4..29 carry (code - 2) / 2 extra bits. Code 13 takes 5 bits of
                // distance - 1, so distance 100 writes 99 & 31 = 3.
                if (distcode >= 4)
                {
                    int extraBits = (distcode - 2) / 2;
                    out.writeBits(distRemainder & ((1 << extraBits) - 1), extraBits);
                }
            }
        }
        literalTree.emitSymbol(256); // eob
    }
}

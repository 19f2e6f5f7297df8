package crypto2;

/**
 * Raw deflate decompression (RFC 1951) with the library's own pieces: the input goes through
 * bitReader, dynamic block headers through DynamicBlockDecoder, symbols through HuffmanTable and
 * the output through a 32 KiB SlidingWindow. Decoding is resumable: when the input runs out,
 * inflate returns what it has and a later setInput goes on from the same place. bitReader keeps
 * the input after the end of the compressed data, so that a container trailer can be read.
 */
public class InflaterEngine {
    /** Base lengths and extra bits of the length symbols 257 to 285. */
    public static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    public static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    /** Base distances and extra bits of the distance symbols 0 to 29. */
    public static final int[] DISTANCE_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    public static final int[] DISTANCE_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

    /** Decoding states. */
    public static final int BLOCK_HEADER = 0, STORED_LENGTH = 1, STORED = 2, DYNAMIC_HEADER = 3,
            LITERAL = 4, LENGTH_BITS = 5, DISTANCE = 6, DISTANCE_BITS = 7, FINISHED = 8, STORED_CHECK = 9;

    public BitReader bitReader = new BitReader();
    public SlidingWindow window = new SlidingWindow(32768);
    public DynamicBlockDecoder header = null;
    public HuffmanTable literalTable = null;
    public HuffmanTable distanceTable = null;
    public int state = BLOCK_HEADER;
    public boolean lastBlock = false;
    public int storedLength;
    public int repeatLength;
    public int repeatDistance;
    public int extraBits;
    /** Bytes decoded so far, for the check that a distance stays within the output. */
    public long totalOut = 0;

    public InflaterEngine() {
        bitReader.data = new byte[0];
    }

    /** The code lengths of the fixed Huffman codes (RFC 1951 3.2.6). */
    public static HuffmanTable fixedTable(boolean literals) throws ProtocolException {
        byte[] lengths = new byte[literals ? 288 : 32];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = (byte) (!literals ? 5 : i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        }
        return new HuffmanTable(lengths);
    }

    /**
     * Takes the next input. Bits already buffered stay; an odd byte goes into the bit buffer at
     * once, so that the reader always holds an even count and runs dry only at the array end.
     */
    public void setInput(byte[] data, int offset, int length) {
        bitReader.data = data;
        bitReader.pos = offset;
        bitReader.end = offset + length;
        if ((length & 1) != 0) {
            bitReader.bits |= (data[bitReader.pos++] & 0xff) << bitReader.bitCount;
            bitReader.bitCount += 8;
        }
    }

    /** Decompresses into out; returns the count, 0 when more input is needed or the data ended. */
    public int inflate(byte[] out, int offset, int length) throws ProtocolException {
        int count = 0;
        do {
            int more = window.readOut(out, offset, length);
            offset += more;
            count += more;
            length -= more;
            if (length == 0) {
                return count;
            }
        } while (decode() || window.readPos > 0);
        return count;
    }

    /** One decoding step; false when it needs more input or the data ended. */
    public boolean decode() throws ProtocolException {
        switch (state) {
            case BLOCK_HEADER:
                if (lastBlock) {
                    state = FINISHED;
                    return false;
                }
                int type = bitReader.readBits(3);
                if (type < 0) {
                    return false;
                }
                lastBlock = (type & 1) != 0;
                switch (type >> 1) {
                    case 0:
                        bitReader.alignToByte();
                        state = STORED_LENGTH;
                        break;
                    case 1:
                        literalTable = fixedTable(true);
                        distanceTable = fixedTable(false);
                        state = LITERAL;
                        break;
                    case 2:
                        header = new DynamicBlockDecoder();
                        state = DYNAMIC_HEADER;
                        break;
                    default:
                        throw new ProtocolException(101, "invalid deflate block type");
                }
                return true;
            case STORED_LENGTH:
                storedLength = bitReader.readBits(16);
                if (storedLength < 0) {
                    return false;
                }
                state = STORED_CHECK;
                // fall through
            case STORED_CHECK:
                int check = bitReader.readBits(16);
                if (check < 0) {
                    return false;
                }
                if (check != (storedLength ^ 0xffff)) {
                    throw new ProtocolException(101, "invalid stored block length");
                }
                state = STORED;
                // fall through
            case STORED:
                int copied = window.fillFrom(bitReader, storedLength);
                storedLength -= copied;
                totalOut += copied;
                if (storedLength == 0) {
                    state = BLOCK_HEADER;
                    return true;
                }
                return !bitReader.atEnd();
            case DYNAMIC_HEADER:
                if (!header.decodeBlock(bitReader)) {
                    return false;
                }
                literalTable = new HuffmanTable(header.literalLengths);
                distanceTable = new HuffmanTable(header.distanceLengths);
                header = null;
                state = LITERAL;
                // fall through
            default:
                return decodeSymbols();
            case FINISHED:
                return false;
        }
    }

    /** Decodes literals and matches while the window has room for a longest match. */
    public boolean decodeSymbols() throws ProtocolException {
        int free = window.windowSize - window.readPos;
        while (free >= 258) {
            switch (state) {
                case LITERAL:
                    int symbol = literalTable.decodeSymbol(bitReader);
                    if (symbol < 0) {
                        return false;
                    }
                    if (symbol < 256) {
                        window.putByte(symbol);
                        totalOut++;
                        free--;
                        continue;
                    }
                    if (symbol == 256) {
                        literalTable = null;
                        distanceTable = null;
                        state = BLOCK_HEADER;
                        return true;
                    }
                    if (symbol - 257 >= LENGTH_BASE.length) {
                        throw new ProtocolException(101, "invalid length symbol");
                    }
                    repeatLength = LENGTH_BASE[symbol - 257];
                    extraBits = LENGTH_EXTRA[symbol - 257];
                    state = LENGTH_BITS;
                    // fall through
                case LENGTH_BITS:
                    if (extraBits > 0) {
                        int bits = bitReader.readBits(extraBits);
                        if (bits < 0) {
                            return false;
                        }
                        repeatLength += bits;
                    }
                    state = DISTANCE;
                    // fall through
                case DISTANCE:
                    symbol = distanceTable.decodeSymbol(bitReader);
                    if (symbol < 0) {
                        return false;
                    }
                    if (symbol >= DISTANCE_BASE.length) {
                        throw new ProtocolException(101, "invalid distance symbol");
                    }
                    repeatDistance = DISTANCE_BASE[symbol];
                    extraBits = DISTANCE_EXTRA[symbol];
                    state = DISTANCE_BITS;
                    // fall through
                case DISTANCE_BITS:
                    if (extraBits > 0) {
                        int bits = bitReader.readBits(extraBits);
                        if (bits < 0) {
                            return false;
                        }
                        repeatDistance += bits;
                    }
                    if (repeatDistance > totalOut) {
                        throw new ProtocolException(101, "invalid distance too far back");
                    }
                    window.copyMatch(repeatLength, repeatDistance);
                    totalOut += repeatLength;
                    free -= repeatLength;
                    state = LITERAL;
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public boolean finished() {
        return state == FINISHED && window.readPos == 0;
    }

    /** Input bytes given and not yet taken into the bit buffer. */
    public int getRemaining() {
        return bitReader.end - bitReader.pos;
    }

    /** Input bytes the reader still holds: those after the end of the compressed data. */
    public int bufferedBytes() {
        return bitReader.available();
    }

    /** The input ended before the compressed data did. */
    public void handleEndOfStream() throws ProtocolException {
        if (!finished())
            throw new ProtocolException(127, "unexpected end of compressed data");
    }
}

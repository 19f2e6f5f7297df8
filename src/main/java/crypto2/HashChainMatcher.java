package crypto2;

/**
 * LZ77 matcher of deflate (RFC 1951): finds the longest earlier match for each position through
 * hash chains over three-byte prefixes and hands literals and (length, distance) pairs to the
 * block encoder. The window buffer holds up to 64 KiB; Deflater slides it, so matches reach back
 * at most 32 KiB.
 */
public class HashChainMatcher extends CompressionEngine
{
    public static final int MIN_MATCH = 3;
    public static final int MAX_MATCH = 258;
    public static final int MAX_DISTANCE = 32768;

    /** Chain positions tried per match search, by compression level 0 to 9. */
    public static final int[] CHAIN_LENGTHS = { 0, 4, 8, 16, 32, 64, 128, 256, 1024, 4096 };

    /** Window: data already encoded before offset, lookahead from offset to length. */
    public byte[] buffer = new byte[65536];

    /** Next position to encode. */
    public int offset = 0;

    /** End of the valid data in buffer. */
    public int length = 0;

    /** Latest position of each three-byte hash, -1 for none. */
    public short[] hashHead = new short[16384];

    /** For each position, the previous position with the same hash, -1 for none. */
    public short[] prevChain = new short[65536];

    /** Collects the symbols of the current block and writes it. */
    public DeflateBlockEncoder coder = new DeflateBlockEncoder();

    public int maxChain = CHAIN_LENGTHS[6];

    public HashChainMatcher()
    {
        java.util.Arrays.fill(hashHead, (short)-1);
        java.util.Arrays.fill(prevChain, (short)-1);
    }

    /** Sets the compression level, 0 (literals only) to 9 (longest search); others give 6. */
    public void setLevel(int level)
    {
        if (level < 0 || level > 9)
        {
            level = 6;
        }
        maxChain = CHAIN_LENGTHS[level];
    }

    public final int hash(int pos)
    {
        return ((buffer[pos] & 0xff) << 10 ^ (buffer[pos + 1] & 0xff) << 5 ^ (buffer[pos + 2] & 0xff)) & 0x3fff;
    }

    /** Enters pos in its hash chain and returns the previous head of that chain (65535 for none). */
    public final int insert(int pos)
    {
        int h = hash(pos);
        int previous = hashHead[h] & 0xffff;
        prevChain[pos] = hashHead[h];
        hashHead[h] = (short)pos;
        return previous;
    }

    /**
     * Encodes from offset on: while at least 257 bytes of lookahead are left when keepLookahead is
     * set, else up to length. Returns true as soon as the block encoder is full, so that the
     * caller writes the block out.
     */
    public boolean flush(boolean keepLookahead)
    {
        while (offset < length && (!keepLookahead || offset + 257 <= length))
        {
            int bestLength = 0;
            int bestDistance = 0;

            if (offset + MIN_MATCH <= length)
            {
                int chain = insert(offset);
                int limit = offset - MAX_DISTANCE;
                int maxLength = Math.min(MAX_MATCH, length - offset);
                int tries = maxChain;

                while (chain != 0xffff && chain >= limit && chain < offset && tries-- > 0)
                {
                    int matched = 0;
                    while (matched < maxLength && buffer[chain + matched] == buffer[offset + matched])
                    {
                        matched++;
                    }
                    if (matched > bestLength)
                    {
                        bestLength = matched;
                        bestDistance = offset - chain;
                        if (matched == maxLength)
                        {
                            break;
                        }
                    }
                    chain = prevChain[chain] & 0xffff;
                }
            }

            boolean full;
            if (bestLength >= MIN_MATCH)
            {
                full = coder.addMatch(bestLength, bestDistance);
                for (int i = 1; i < bestLength; i++)
                {
                    if (offset + i + MIN_MATCH <= length)
                    {
                        insert(offset + i);
                    }
                }
                offset += bestLength;
            }
            else
            {
                full = coder.addLiteral(buffer[offset] & 0xff);
                offset++;
            }

            if (full)
            {
                return true;
            }
        }
        return false;
    }

    /** Reads compressed bytes out of the bit output. */
    public int readInto(byte[] out, int off, int len)
    {
        return bitWriter.readBytes(out, off, len);
    }
}

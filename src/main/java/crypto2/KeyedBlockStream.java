package crypto2;

public class KeyedBlockStream extends BlockCipherMode2
{
    public int[] subkeys;

    /**
     * Constructor
     *  @param  keySchedule  key bytes expanded into the subkeys
     * 
     */
    public KeyedBlockStream(final byte[] keySchedule, final byte[] iv, final int bits, final int ndx, final int padMode)
    {
        // 8-byte blocks and an 8-byte IV.
        super(iv, 8, 8, bits, ndx, padMode);
        // Room for 32 round subkeys, filled from the key bytes starting at index 0.
        subkeys = new int[32];
        KeyExpander.expandKey(keySchedule, 0, subkeys);
    }

    /**
     * Process one buffer.
     */
    public void processBlock() throws Exception
    {
        // Works on the buffer in place, one 8-byte block per call.
        KeyExpander.encryptBlock(iv, subkeys);
    }

}

package crypto2;

/**
 * Block cipher mode with 8-byte blocks, using subkeys and four lookup tables.
 */
public class BlockCipher2 extends BlockCipherMode2 {
    /**
     * The permuters subkeys.
     */
    public int[] subkeys = new int[18];
    public int[] table1 = new int[256];
    public int[] table2 = new int[256];
    public int[] table3 = new int[256];
    public int[] table4 = new int[256];

    public BlockCipher2(byte[] transform_key, byte[] iv, int output_size, int zero, int final_hash) {
        super(iv, 8, 8, output_size, zero, final_hash);
        // Compute the permuter's subkeys
        SboxInit.initTables(subkeys, table1, table2, table3, table4);
        SboxInit.expandKey(transform_key, null, subkeys, table1, table2, table3, table4);
    }

    @Override
    public void processBlock()
            throws Exception {
        SboxInit.encryptBlock(iv, subkeys, table1, table2, table3, table4);
    }
}

/*
 * Runs a block mode over 8-byte blocks: the constructor expands the key into round keys, and
 * processBlock transforms the iv block in place with them.
 */
package crypto2;

public class BlockCipherEngine extends BlockCipherMode2
{
    public int[] roundKeys;


    public BlockCipherEngine(byte[] data, byte[] iv, int m, int i, int i1)
    {
        super(iv, 8, 8, m, i, i1);
        if (Integer.parseInt("0") == 0)
        {
            roundKeys = BlockOps8.expandKey(data);
        }
    }


    @Override
    public void processBlock() throws Exception
    {
        BlockOps8.transformBlock(iv, roundKeys);
    }
}

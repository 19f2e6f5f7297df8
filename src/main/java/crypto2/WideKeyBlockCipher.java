/*
 * Connects BlockFunctions to BlockCipherMode2, passing the same size for both block-size
 * arguments. makeKeys fills subkeys from key for that block size and returns the round count; it
 * is also given a fresh 120-int array that is not kept afterwards. processBlock passes iv,
 * subkeys, rounds and the block size to BlockFunctions.encryptBlock.
 */
package crypto2;

// block cipher whose block size is given to the constructor
public class WideKeyBlockCipher extends BlockCipherMode2
{
    public int[] subkeys = new int[60 * 2];
    public int blockSize3 = 16;
    public int rounds = 10;

    public WideKeyBlockCipher(byte[] key, byte[] iv, int mode, int padding, int blockSize, int flags)
    {
        super(iv, blockSize, blockSize, mode, padding, flags);
        this.blockSize3 = blockSize;
        this.rounds = BlockFunctions.makeKeys(key, blockSize, subkeys, new int[60 * 2]);
    }

    @Override
    public void processBlock() throws Exception
    {
        BlockFunctions.encryptBlock(iv, subkeys, rounds, blockSize3);
    }
}

package crypto2;

public class TableCodec
    extends BlockCipherBase
{
    public int[] subkeys = new int[120];
    public int blockSize2 = 16;
    public int rounds = 10;

    public TableCodec(byte[] key, byte[] iv, int mode, int padding, int blockSize, int keySizeBits) {
        super(iv, blockSize, blockSize, mode, padding, keySizeBits);
        this.blockSize2 = blockSize;
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            this.rounds = BlockFunctions.makeKeys(key, blockSize, this.subkeys, new int[120]);
        } else {
            this.rounds = BlockFunctions.makeKeys(key, blockSize, new int[120], this.subkeys);
        }
    }

    @Override
    public void transformBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            BlockFunctions.encryptBlock(this.iv,this.subkeys, this.rounds, this.blockSize2);
        } else {
            BlockFunctions.decryptBlock(this.iv, this.subkeys, this.rounds, this.blockSize2);
        }
    }

}

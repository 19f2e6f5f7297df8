/*
 * Block cipher on 8-byte blocks keyed through Key16Util, whose setupKey fills the key arrays and
 * returns the round count. In modes 3, 4 and 6 the block in iv goes to cryptBlock, and other modes
 * run reversed rounds in place.
 */
package crypto2;

public class KeyedCipher3 extends BlockCipherBase {
  public int[] key8 = new int[16];
  public byte[] keyBytes = new byte[16];
  public int rounds = 16;

  public KeyedCipher3(byte[] key, byte[] iv, int mode, int padding, int blockSize) {
    super(iv, 8, 8, mode, padding, blockSize);
    this.rounds = Key16Util.setupKey(key, this.key8, this.keyBytes);
  }

  @Override
  public void transformBlock() throws Exception {
    if ((this.mode == 4) || (this.mode == 3) || (this.mode == 6)) {
      Key16Util.cryptBlock(this.iv, this.key8, this.keyBytes, this.rounds);
      return;
    }

    byte[] block = this.iv;

    int v0 = Key16Util.readInt(block, 0);
    int v1 = Key16Util.readInt(block, 4);

    // Key indexes descend from rounds-1, so with 16 rounds the first step uses key8[15] and mix
    // selector 15 % 3 = 0.
    for (int i = this.rounds - 1; i >= 0; i--) {
      int t = v0;
      v0 = v1;

      int r = i % 3;
      v1 = t ^ Key16Util.mix(r, v0, this.key8[i], this.keyBytes[i]);
    }

    Key16Util.writeInt(v1, block, 0);
    Key16Util.writeInt(v0, block, 4);
  }
}

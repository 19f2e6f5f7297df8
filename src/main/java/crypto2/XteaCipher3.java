package crypto2;

public class XteaCipher3 extends BlockCipherBase
{
  public int[] key7 = new int[4];
  public int rounds = 32;
  public int mode4 = 0;

  public XteaCipher3(byte[] key, byte[] iv, int mode, int padding, int rounds, int variant, int blockSize)
  {
    super(iv, 8, 8, mode, padding, blockSize);
    XteaCipher2.readKey(key, this.key7);
    this.rounds = rounds;
    this.mode4 = variant;
  }

  @Override
  public void transformBlock()
    throws Exception
  {
    // Modes 3, 4 and 6 hand the block to XteaCipher2.xteaCipher; every other mode runs the reverse
    // rounds below in place.
    if ((this.mode == 4) || (this.mode == 3) || (this.mode == 6)) {
      XteaCipher2.xteaCipher(this.iv, this.key7, this.rounds, this.mode4);
      return;
    }

    byte[] block = this.iv;
    int[] key = this.key7;
    int count = this.rounds;
    int variant = this.mode4;

    // Since count * delta wraps at 32 bits, the literal used for 32 rounds equals 32 * delta.
    int delta = -1640531527;
    // starting sum is count * delta; precomputed for the usual 32 rounds
    int sum = count == 32 ? -957401312 : count * delta;
    int v0 = XteaCipher2.readInt(block, 0);
    int v1 = XteaCipher2.readInt(block, 4);

    if (variant == 0)
    {
      // variant that adds the value to its right shift before mixing with the left shift
      for (int round = 0; round < count; round++)
      {
        v1 -= (v0 << 4 ^ (v0 >>> 5) + v0) ^ key[(sum >>> 11 & 0x3)] + sum;
        // Stepping sum down once per round brings it back to zero after count rounds.
        sum -= delta;
        v0 -= (v1 << 4 ^ (v1 >>> 5) + v1) ^ key[(sum & 0x3)] + sum;
      }
    }

    else {
      for (int round = 0; round < count; round++)
      {
        // Here the shifts are XORed first and v0 added afterwards.
        v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ key[(sum >>> 11 & 0x3)] + sum;
        sum -= delta;
        v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ key[(sum & 0x3)] + sum;
      }

    }

    XteaCipher2.writeInt(v0, block, 0);
    XteaCipher2.writeInt(v1, block, 4);
  }
}

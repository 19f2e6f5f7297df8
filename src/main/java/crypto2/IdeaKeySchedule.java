/*
 * Builds 52 16-bit subkeys for an 8-byte block cipher, either as CipherSuite3.expandKey yields
 * them or inverted for the reverse direction. Each block then runs through CipherSuite3.cryptBlock
 * on the inherited iv.
 */
package crypto2;

public class IdeaKeySchedule extends BlockCipherBase {
  public short[] subkeys = new short[52];

  public IdeaKeySchedule(byte[] key, byte[] iv, int padding,
                         int modulus, int mode) {
    super(iv, 8, 8, padding, modulus, mode);
    // Modes 3, 4 and 6 use the expanded schedule unchanged. Every other mode uses the inverted
    // schedule in reverse round order.
    if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
      CipherSuite3.expandKey(key, subkeys);
    } else {
      // Derive the inverse subkey schedule from the expanded key.
      short[] translated = new short[52];
      CipherSuite3.expandKey(key, translated);
      subkeys[48] = CipherSuite3.invMod(translated[0]);
      subkeys[49] = (short)(-translated[1] & 0xffff);
      subkeys[50] = (short)(-translated[2] & 0xffff);
      subkeys[51] = CipherSuite3.invMod(translated[3]);
      int i = 4;
      // Each pass consumes six expanded keys into one round's slots, filling rounds from x = 42
      // down to 0.
      for (int x = 42; x >= 0; x -= 6) {
        subkeys[x + 4] = translated[i++];
        subkeys[x + 5] = translated[i++];
        subkeys[x] = CipherSuite3.invMod(translated[i++]);
        // Middle rounds swap the two additive inverses; the round at x = 0 keeps their order.
        if (x > 0) {
          subkeys[x + 2] = (short)(-translated[i++] & 0xffff);
          subkeys[x + 1] = (short)(-translated[i++] & 0xffff);
        } else {
          subkeys[1] = (short)(-translated[i++] & 0xffff);
          subkeys[2] = (short)(-translated[i++] & 0xffff);
        }
        subkeys[x + 3] = CipherSuite3.invMod(translated[i++]);
      }
    }
  }

  @Override
  public void transformBlock() throws Exception {
    CipherSuite3.cryptBlock(iv, subkeys);
  }
}

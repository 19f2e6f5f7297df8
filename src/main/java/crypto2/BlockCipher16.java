/*
 * Runs a 16-byte block cipher over the iv buffer. The constructor expands the key into a schedule
 * and a round count, and transformBlock applies KeyScheduler's encrypt or decrypt step with them.
 */
package crypto2;

public class BlockCipher16 extends BlockCipherBase {
  public int[] schedule = new int[64];
  public int   rounds   = 10;

  public BlockCipher16(byte[] key, byte[] iv, int direction, int padMode,
      int paddingMode) {
    super(iv, 16, 16, direction, padMode, paddingMode);
    // Modes 4, 3 and 6 take the encrypt path. For them, expandKey fills the array passed third;
    // for any other mode it fills the one passed fourth. The other array is thrown away.
    if (mode == 4 || mode == 3 || mode == 6)
      rounds = KeyScheduler.expandKey(key, 0, key.length, schedule, new int[64]);
    else
      rounds = KeyScheduler.expandKey(key, 0, key.length, new int[64], schedule);
  }

  @Override
  public void transformBlock() throws 
      Exception {
    if (mode == 4 || mode == 3 || mode == 6)
      KeyScheduler.encryptBlock(iv, schedule, rounds);
    else
      KeyScheduler.decryptBlock(iv, schedule, rounds);
  }
}

/*
 * Transforms 8-byte blocks held in the iv buffer, using a schedule from BlockOps8.expandKey. Modes
 * 4, 3 and 6 hand the whole block to BlockOps8.transformBlock. Any other mode reads four words
 * from byte offsets 0, 2, 4 and 6, runs them through the round sequence below, then writes them
 * back.
 */
package crypto2;

public class BlockCipher8 extends BlockCipherBase {
  public int[] schedule;

  public BlockCipher8(byte[] key, byte[] iv, int direction, int padMode,
      int paddingMode) {
    super(iv, 8, 8, direction, padMode, paddingMode);
    this.schedule = BlockOps8.expandKey(key);
  }

  @Override
  public void transformBlock() throws 
      Exception {
    if (mode != 4 && mode != 3 && mode != 6) {
      byte[] buffer = iv;
      int[] schedule = this.schedule;
      // Cursor into the schedule. It starts at 63, and each mixRound returns the value the next
      // round uses.
      int index = 63;
      int[] words = new int[4];
      for (int w = 0; w < words.length; w++) {
        words[w] = BlockOps8.readWord(buffer, w * 2);
      }
      // Five mixing rounds, a mashing round, six mixing rounds,
      // a mashing round and five more mixing rounds.
      for (int r = 0; r < 5; r++) {
        index = BlockOps8.mixRound(words, schedule, index);
      }
      BlockOps8.mashRound(words, schedule);
      for (int r = 0; r < 6; r++) {
        index = BlockOps8.mixRound(words, schedule, index);
      }
      BlockOps8.mashRound(words, schedule);
      for (int r = 0; r < 5; r++) {
        // Only the last five rounds mask the returned cursor to the range 0 to 255.
        index = BlockOps8.mixRound(words, schedule, index) & 0xff;
      }
      // The words overwrite the same buffer they were read from, so the result replaces the input
      // block.
      for (int w = 0; w < words.length; w++) {
        BlockOps8.writeWord(words[w], buffer, w * 2);
      }
    } else {
      BlockOps8.transformBlock(iv, schedule);
    }
  }
}

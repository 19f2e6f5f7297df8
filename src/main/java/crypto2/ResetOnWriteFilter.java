/*
 * Tracks a pending count that starts at 2 and drops to 0 on any emit.
 */
package crypto2;

public class ResetOnWriteFilter extends ChunkBuffer
{

  public ResetOnWriteFilter()
  {
    pending = 2;
  }

  @Override
  public void emit(byte[] data, int stream, int stage)
  {
    pending = 0;
  }

}

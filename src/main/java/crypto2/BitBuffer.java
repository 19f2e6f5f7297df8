/*
 * Packs bit fields least-significant bit first into an int accumulator. Each full 16 bits are
 * stored as two little-endian bytes in an array that doubles when nearly full. flushBits stores
 * leftover bits, and readBytes drains stored bytes.
 */
package crypto2;

public class BitBuffer {

  public byte[] buf = new byte[33068];
  public int rdptr = 0;
  public int wrptr = 0;
  public int accum = 0;
  public int used = 0;
  public int limit = buf.length - 20;

  public void reset() {
    rdptr = 0;
    wrptr = 0;
    accum = 0;
    used = 0;
  }

  public void grow() {
    byte[] temp = new byte[buf.length * 2];
    System.arraycopy(buf, 0, temp, 0, buf.length);
    this.buf = temp;
    this.limit = buf.length - 20;
  }

  public void flushBits() {
    if (wrptr == buf.length) grow();
    if (used > 0) {
      buf[wrptr++] = (byte)accum;
    }
    if (used > 8) {
      buf[wrptr++] = (byte)(accum >> 8);
    }
    accum = 0;
    used = 0;
  }

  public void writeBits(int bits, int nbits) {
    accum |= bits << used;
    used += nbits;
    // Emit two whole bytes once at least 16 bits are pending.
    if (used >= 16) {
      if (wrptr > limit) grow();
      buf[wrptr++] = (byte)accum;
      buf[wrptr++] = (byte)(accum >> 8);
      accum = accum >>> 16;
      used -= 16;
    }
  }

  public boolean isEmpty() {
    return wrptr == 0;
  }

  public int readBytes(byte[] buf, int bufPos, int len) {
    // Moves one whole pending byte into the array first; fewer than 8 leftover bits stay in the
    // accumulator.
    if (used >= 8) {
      this.buf[wrptr++] = (byte)accum;
      accum = accum >>> 8;
      used -= 8;
    }
    int avail = Math.min(len, wrptr - rdptr);
    System.arraycopy(this.buf, rdptr, buf, bufPos, avail);
    rdptr += avail;
    // Once drained, both pointers rewind so later writes reuse the array from its start.
    if (rdptr == wrptr) {
      wrptr = 0;
      rdptr = 0;
    }
    return avail;
  }
}

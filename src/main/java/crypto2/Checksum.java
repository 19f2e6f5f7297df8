/*
 * Accumulates a checksum over byte ranges and reports its current value.
 */
package crypto2;

public interface Checksum {
  void update(byte[] data, int offset, int length);
  
  long getValue();
}

/*
 * A ByteCodec that delegates both directions to Base64Utils, packing little-endian on write and
 * unpacking from the end on read.
 */
package crypto2;

public class LongByteCodec extends ByteCodec {
  
  @Override
public void writeAt(long value, byte[] buffer, int offset, int bytes) {
    Base64Utils.packLongLittleEndian(value, buffer, offset, bytes);
  }
  
  @Override
public long readLong(byte[] buffer, int offset, int bytes) {
    return Base64Utils.unpackLongFromEnd(buffer, offset, bytes);
  }
}

/*
 * Stores longs into byte ranges and reads them back through Base64Utils, writing big-endian
 * between index and limit.
 */
package crypto2;

// Delegates to Base64Utils.
public class UnsafeMemoryAccess extends ByteCodec
{
	@Override
	public void writeAt(long value, byte[] p, int index, int limit)
	{
		Base64Utils.packLongBigEndian(value, p, index, limit);
	}
	
	
	@Override
	public long readLong(byte[] p, int index, int limit)
	{
		return Base64Utils.unpackLong(p, index, limit);
	}
}

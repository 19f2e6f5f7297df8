/*
 * Abstract pair of operations that write a long into a byte range and read a long back from one.
 */
package crypto2;

public abstract class ByteCodec {
    public abstract void writeAt(long value, byte[] buffer, int offset, int length);

    public abstract long readLong(byte[] buffer, int offset, int length);
}

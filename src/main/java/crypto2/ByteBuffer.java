/*
 * Growable byte buffer that reads and writes fixed-width integers, raw byte runs, zero-terminated
 * strings and length-prefixed blocks. Writes append at position and advance both position and
 * limit, so limit counts the bytes written. Reads advance only position and are checked against
 * limit. Multi-byte integer encoding is delegated to the ByteCodec from createCoder, while the
 * absolute-index accessors leave position and limit untouched.
 */
package crypto2;

import app.StringDecoder;

public class ByteBuffer {

    public byte[] data = Defaults.EMPTY;
    public int limit = 0;
    /**
     * Every constructor chains to the no-argument one, so whatever createCoder returns (an
     * override included) is installed for every instance.
     */
    public ByteCodec coder = null;

    public int position = 0;

    public ByteBuffer() {
        coder = createCoder();
    }

    public ByteBuffer(byte[] data, int offset, int length) {
        this();
        this.wrap(data, offset, length);
    }

    public ByteBuffer(byte[] data) {
        this();
        this.wrap(data, 0, data.length);
    }

    /**
     * After wrapping the new array the limit is reset to 0, so the buffer starts empty for writing
     * but with size bytes preallocated.
     */
    public ByteBuffer(int size) {
        this(new byte[size]);
        this.limit = 0;
    }

    public ByteCodec createCoder() {
        return new UnsafeMemoryAccess();
    }

    public void setData(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    /**
     * A full-range wrap shares the caller's array, so later writes through this buffer are visible
     * to the caller; any partial range goes through Base64Utils.copyRange instead.
     */
    public void wrap(byte[] data, int offset, int length) {
        if (offset == 0 && length == data.length) {
            this.data = data;
            this.limit = data.length;
            return;
        }
        this.setData(Base64Utils.copyRange(data, offset, length));
    }

    public byte getByte(int absolutePos) {
        return this.data[absolutePos];
    }

    public void putShortAt(int absolutePos, long value) {
        this.coder.writeAt(value, this.data, absolutePos, 2);
    }

    /**
     * The cast sign-extends, so a codec result of 0xFFFF comes back as -1.
     */
    public int getShort(int absolutePos) {
        return (short) this.coder.readLong(this.data, absolutePos, 2);
    }

    public void putIntAt(int absolutePos, long value) {
        this.coder.writeAt(value, this.data, absolutePos, 4);
    }

    public void putMediumAt(int absolutePos, int value) {
        this.coder.writeAt((long) value, this.data, absolutePos, 3);
    }

    public byte[] copyRange(int offset, int length) {
        return Base64Utils.copyRange(this.data, offset, length);
    }

    public int getLimit() {
        return this.limit;
    }

    public int getPosition() {
        return this.position;
    }

    public void skip(int count) {
        this.position += count;
    }

    /**
     * Drops the backing array for the shared empty one, so the next write must allocate again.
     */
    public void reset() {
        this.data = Defaults.EMPTY;
        this.limit = 0;
        this.position = 0;
    }

    public void rewind() {
        this.position = 0;
    }

    public int remaining() {
        return this.limit - this.position;
    }

    /**
     * When limit equals the array length the backing array itself is returned, not a copy.
     */
    public byte[] toArray() {
        if (this.limit == this.data.length) {
            return this.data;
        }
        return Base64Utils.copyRange(this.data, 0, this.limit);
    }

    public byte[] getData() {
        return this.data;
    }

    public byte[] copyFrom(int offset) {
        return Base64Utils.copyRange(this.data, offset, this.limit - offset);
    }

    // grows the backing array so that additionalBytes fit after the current position
    public void ensureCapacity(int additionalBytes) {
        // Grows by exactly the shortfall: with position 10, a 12-byte array and 4 more bytes
        // needed, missing is 2 and the new array has 14 bytes.
        int missing = this.position + additionalBytes - this.data.length;
        if (missing > 0) {
            byte[] newArray = new byte[this.data.length + missing];
            // Only the bytes before position are carried into the new array.
            System.arraycopy(this.data, 0, newArray, 0, this.position);
            this.data = newArray;
        }
    }

    public void writeBytes(byte[] data) {
        this.writeBytesRange(data, 0, data.length);
    }

    public void writeBytesRange(byte[] data, int offset, int length) {
        this.ensureCapacity(length);

        System.arraycopy(data, offset, this.data, this.position, length);

        this.position += length;
        this.limit += length;
    }

    // writes the string up to its first zero byte, adding a terminator if it had none
    public void writeCString(String value) {
        byte[] by = Base64Utils.stringToBytes(value);
        int i = 0;
        while (i < by.length && by[i] != 0) {
            i++;
        }
        this.writeBytesRange(by, 0, i);
        if (i == by.length) {
            this.writeByteInt(0);
        }
    }

    public void writeByteInt(int value) {
        this.writeByte((byte) value);
    }

    public void writeByte(byte value) {
        this.ensureCapacity(1);
        this.data[this.position++] = value;
        this.limit++;
    }

    public void writeInt16(int value) {
        this.writeUnsigned(value, 2);
    }

    public void writeShort(short value) {
        this.writeUnsigned(value, 2);
    }

    public void writeInt24(int value) {
        this.writeUnsigned(value, 3);
    }

    public void writeInt32(int value) {
        this.writeUnsigned(value, 4);
    }

    public void writeLong(long value) {
        this.writeUnsigned(value, 8);
    }

    /**
     * The fill is needed because the grown or reused array may still hold old bytes past position.
     */
    public void writeZeros(int count) {
        this.ensureCapacity(count);
        java.util.Arrays.fill(this.data, this.position, this.position + count, (byte) 0);
        this.position += count;
        this.limit += count;
    }

    public void requireAvailable(int count) {
        // Rejects negative counts as well as counts beyond limit minus position, throwing
        // ProtocolException with code 0.
        if (count >= 0 && count <= this.limit - this.position) {
            return;
        }
        throw new ProtocolException(0, StringDecoder.decode("Gyzq~h=jp/a1++72i", 567));
    }

    public byte[] readBytes(int count) {
        requireAvailable(count);
        byte[] result = new byte[count];
        // After requireAvailable passes, this minimum always equals count.
        int copyCount = Math.min(this.limit - this.position, count);
        System.arraycopy(this.data, this.position, result, 0, copyCount);
        this.position += copyCount;
        return result;
    }

    public byte[] readRemaining() {
        return this.readBytes(this.limit - this.position);
    }

    public String readCString() {
        int nextZero = this.position;
        // The scan stops at limit, so a terminator in the array past limit is not found.
        while (nextZero < this.limit && this.data[nextZero] != 0) {
            nextZero++;
        }
        if (nextZero < this.limit) {
            String result = Base64Utils.stringFromRange(this.data, this.position, nextZero - this.position);
            // Skips the terminator so the next read starts just after it.
            this.position = nextZero + 1;
            return result;
        }
        // No zero byte before limit means the string is unterminated; position is left unchanged.
        throw new ProtocolException(0, StringDecoder.decode("Bmvha&ig}*mecj/~d~\u007f4aseuptzhrl?&.0c714.&.d", 33));
    }

    public byte readByte() {
        requireAvailable(1);
        byte[] bArr = this.data;
        int i = this.position;
        this.position = i + 1;
        return bArr[i];
    }

    public long readUnsigned(int byteCount) {
        requireAvailable(byteCount);
        long ret = this.coder.readLong(this.data, this.position, byteCount);
        this.position += byteCount;
        return ret;
    }

    public short readShort() {
        // Keeps the low 16 bits and sign-extends them.
        return (short) ((int) readUnsigned(2));
    }

    public int readInt24() {
        return (int) readUnsigned(3);
    }

    public int readInt32() {
        // The cast keeps the low 32 bits, so a four-byte value of 0xFFFFFFFF reads as -1.
        return (int) readUnsigned(4);
    }

    public long readLong() {
        return readUnsigned(8);
    }

    public String readString() {
        return Base64Utils.stringFromBytes(this.readVarBytes());
    }

    /**
     * The block is a four-byte length followed by that many bytes; a negative length fails in
     * requireAvailable.
     */
    public byte[] readVarBytes() {
        return this.readBytes(this.readInt32());
    }

    // length prefix is given in bits, rounded up to whole bytes
    public byte[] readBitBytes() {
        int i = 1;
        if (Integer.parseInt("0") == 0) {
            i = readInt32() + 7;
        }
        // A prefix of 9 bits gives (9 + 7) / 8 = 2 bytes; a prefix of 0 reads nothing.
        return this.readBytes(i / 8);
    }

    // writes value as byteCount bytes at the current position
    public final void writeUnsigned(long value, int byteCount) {
        this.ensureCapacity(byteCount);
        // Byte order and how the value is truncated to byteCount bytes are decided by the
        // installed codec.
        this.coder.writeAt(value, this.data, this.position, byteCount);
        this.position += byteCount;
        this.limit += byteCount;
    }
}

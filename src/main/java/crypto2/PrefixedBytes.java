/*
 * Stores a kind code with a byte payload and reads or writes it as kind, length, then bytes;
 * serialize takes the length from payload, so a null payload writes zero length and no body.
 */
package crypto2;

public class PrefixedBytes {
	public int kind = 0;
	public byte[] payload = Defaults.EMPTY;

	public PrefixedBytes(ByteBuffer reader) {
		this.kind = reader.readShort();
		int len = reader.readShort();
		this.payload = reader.readBytes(len);
	}

	public PrefixedBytes() {
		this.kind = 0;
	}

	public PrefixedBytes(int val, byte[] bytes) {
		this.kind = val;
		this.payload = bytes;
	}

	public byte[] serialize() {
		ByteBuffer writer = new ByteBuffer();
		writer.writeInt16(this.kind);
		int bytesLen = (payload == null) ? 0 : payload.length;
		writer.writeInt16(bytesLen);
		if (bytesLen > 0) {
			writer.writeBytes(this.payload);
		}
		return writer.toArray();
	}
}

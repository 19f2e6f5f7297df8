package crypto2;

public class DataBlockCodec extends SecurePacket {

	/**
	 * The payload carries only flags2 as a 32-bit int, and the frame type is forced to 3 before the base
	 * class serializes.
	 */
	@Override
	public byte[] serialize() {
		ByteBuffer ms = new ByteBuffer();
		if (Integer.parseInt("0") == 0) {
			ms.writeInt32(flags2);
		}
		this.type = 3;
		if (Integer.parseInt("0") == 0) {
			this.payload = ms.toArray();
		}
		return super.serialize();
	}

	@Override
	public void deserialize(byte[] data) {
		// The base class fills payload first; flags2 is then read back from its first four bytes.
		super.deserialize(data);
		ByteBuffer ms = (Integer.parseInt("0") == 0) ? new ByteBuffer(this.payload) : null;
		this.flags2 = ms.readInt32();
	}

	public int flags2;

	public DataBlockCodec() {
		this.flags2 = 0;
	}
}

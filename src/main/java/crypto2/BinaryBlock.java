package crypto2;

public class BinaryBlock extends IntCell {
	public byte[] payload = null;

	@Override
	public void encode(BerStream stream) throws ProtocolException {
		if (this.payload != null)
			stream.writeTagged(this.payload, this.tag);
		else
			stream.writeIntegerValue(this.value, this.tag);
	}

	@Override
	public int decodeContent(byte[] data, int index) {
		if (this.contentLength > 0)
			this.payload = Base64Utils.sliceBytes(data, index, this.contentLength);
		return super.decodeContent(data, index);
	}

	@Override
	public void finish() {
		// a value longer than an int (a certificate serial number) is kept in payload only
		if (this.contentLength <= 4)
			super.finish();
	}
}

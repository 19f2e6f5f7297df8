package crypto2;

public class TwoByteEncoder extends TlvElement {

	public TwoByteEncoder() {
		// Tag 2 is the BER INTEGER tag.
		super.tag = 2;
	}

	@Override
	public void encode(BerStream berOut) throws ProtocolException {
		berOut.writeIntegerBytesWithTag(super.content, super.tag);
	}
}

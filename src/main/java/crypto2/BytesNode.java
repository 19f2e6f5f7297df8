/*
 * A tag-48 element whose encode writes a sequence holding an inner sequence with value as OID
 * text, then data as unsigned bytes, and copies the result into the caller's stream.
 */
package crypto2;

public class BytesNode extends TlvElement {
	public byte [] data;
	public String value;

	public BytesNode() {
		super();
		this.tag = 48;
	}

	@Override
	//outputs encoding of the value and the data.
	public void encode(BerStream stream) throws ProtocolException {
		BerStream localStream = new BerStream();
		localStream.beginSequence();
		localStream.beginSequence();
		localStream.writeOidText(this.value);
		localStream.finishConstructed();
		localStream.writeUnsignedBytes(this.data, 3);
		localStream.finishConstructed();
		stream.writeEncoded(localStream.encode());
	}
};

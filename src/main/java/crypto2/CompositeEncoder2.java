/*
 * Encodes and decodes a constructed element holding three child parts in fixed order: head, body,
 * then tail.
 */
package crypto2;

public class CompositeEncoder2 extends TlvElement {
	public ThreeFieldSequence headCoder = new ThreeFieldSequence();
	public CipherSpecBase bodyCoder = new CipherSpecBase();
	public ByteArrayMessage tailCoder = new ByteArrayMessage();

	public CompositeEncoder2() {
		// 48 is 0x30, the BER tag for a constructed SEQUENCE.
		this.tag = 48;
	}

	@Override
	public void encode(BerStream parent) throws ProtocolException {
		// Children go to a separate stream first, so their joint encoding can be wrapped under
		// this element's tag.
		BerStream nested = new BerStream();
		this.headCoder.encode(nested);
		this.bodyCoder.encode(nested);
		this.tailCoder.encode(nested);
		nested.outerTag = this.tag;
		parent.writeEncoded(nested.encode());
	}

	@Override
	public int decodeContent(byte[] data, int pos) {
		pos = this.headCoder.decodeAt(data, pos);
		if (!this.headCoder.complete)
			return pos;
		pos = this.bodyCoder.decodeAt(data, pos);
		if (!this.bodyCoder.complete)
			return pos;
		pos = this.tailCoder.decodeAt(data, pos);
		if (!this.tailCoder.complete)
			return pos;
		return readEndOfContents(data, pos);
	}
}

/*
 * A TLV element with tag 48 made of a prefix element, a bytes field and an optional integer.
 * Decoding is resumable: decodeContent returns early whenever a child is still incomplete.
 * headerParsed records that the integer's presence was already decided by peeking at its tag byte.
 * Encoding writes the children into a separate BerStream and emits it under this element's tag.
 * The integer is included only when its definiteLength flag is set, so that flag serves as the
 * presence marker both ways.
 */
package crypto2;

public class HeaderedCoder extends TlvElement {

	public TwoStageBlockEncoder prefixCoder;

	public BytesField suffixCoder;

	/**
	 * Set once the byte after the bytes field has been inspected, so repeated decode calls do not
	 * re-decide whether the integer is present.
	 */
	public boolean headerParsed;

	@Override
	public void encode(BerStream stream) throws ProtocolException {
		BerStream inner = new BerStream();
		if (Integer.parseInt("0") == 0) {
			this.prefixCoder.encode(inner);
		}
		if (Integer.parseInt("0") == 0) {
			this.suffixCoder.encode(inner);
		}
		// Same presence flag that decodeContent sets from the peeked tag, which keeps encode and
		// decode symmetric.
		if (this.checksumCoder.definiteLength) {
			this.checksumCoder.encode(inner);
		}
		inner.outerTag = this.tag;
		stream.writeEncoded(inner.encode());
	}

	public HeaderedCoder() {
		this.headerParsed = false;
		this.prefixCoder = new TwoStageBlockEncoder();
		this.suffixCoder = new BytesField();
		this.checksumCoder = new IntCell();
		this.tag = 48;
	}

	@Override
	public int decodeContent(byte[] buffer, int offset) {
		TlvElement value = this.prefixCoder;
		if (Integer.parseInt("0") == 0) {
			offset = value.decodeAt(buffer, offset);
		}
		// An incomplete child means more input is needed; the returned offset lets the caller
		// resume here.
		if (!this.prefixCoder.complete) {
			return offset;
		}
		TlvElement suffix = this.suffixCoder;
		if (Integer.parseInt("0") == 0) {
			offset = suffix.decodeAt(buffer, offset);
		}
		if (!this.suffixCoder.complete) {
			return offset;
		}
		if (!this.headerParsed) {
			// With no byte left to peek, it returns without setting headerParsed, so a later call
			// with more data decides again.
			if (offset >= buffer.length) {
				return offset;
			}
			// Tag byte 2, the BER INTEGER tag, marks the optional trailing integer. Any other byte
			// means it is absent and end-of-contents is read next.
			this.checksumCoder.definiteLength = (buffer[offset] & 0xFF) == 2;
			this.headerParsed = true;
		}
		if (this.checksumCoder.definiteLength) {
			offset = this.checksumCoder.decodeAt(buffer, offset);
		}
		return readEndOfContents(buffer, offset);
	}

	public IntCell checksumCoder;
}

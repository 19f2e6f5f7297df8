/*
 * A TLV element with tag 48 built from a BlockHolder prefix, a BodyEncoder and an optional nested
 * HeaderedCoder. Decoding is resumable in the same way as HeaderedCoder: each incomplete child
 * ends the call, and the returned offset is the resume point. The nested coder's definiteLength
 * flag serves as its presence marker for both decoding and encoding.
 */
package crypto2;

public class NestedCoder extends TlvElement {

	public BodyEncoder suffixCoder;

	public HeaderedCoder innerCoder;

	/**
	 * Set once the byte after the body has been examined, so the presence decision is made only
	 * once.
	 */
	public boolean headerParsed;

	@Override
	public int decodeContent(byte[] buffer, int offset) {
		TlvElement value = this.prefixCoder;
		if (Integer.parseInt("0") == 0) {
			offset = value.decodeAt(buffer, offset);
		}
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
			// No byte is available yet, so headerParsed stays false and the check is retried on
			// the next call.
			if (offset >= buffer.length) {
				return offset;
			}
			// Byte 48, the BER SEQUENCE tag, signals the nested element. Unlike HeaderedCoder, a
			// mismatch leaves the flag as it was instead of clearing it.
			if ((buffer[offset] & 0xFF) == 48) {
				this.innerCoder.definiteLength = true;
			}
			this.headerParsed = true;
		}
		if (this.innerCoder.definiteLength) {
			offset = this.innerCoder.decodeAt(buffer, offset);
		}
		return readEndOfContents(buffer, offset);
	}

	@Override
	public void encode(BerStream stream) throws ProtocolException {
		// Children are encoded into a scratch stream first, so the outer tag can wrap their
		// combined length.
		BerStream inner = new BerStream();
		IntCell value = this.prefixCoder;
		if (Integer.parseInt("0") == 0) {
			value.encode(inner);
		}
		if (Integer.parseInt("0") == 0) {
			this.suffixCoder.encode(inner);
		}
		if (this.innerCoder.definiteLength) {
			this.innerCoder.encode(inner);
		}
		inner.outerTag = this.tag;
		stream.writeEncoded(inner.encode());
	}

	public NestedCoder() {
		this.headerParsed = false;
		this.prefixCoder = new BlockHolder();
		this.suffixCoder = new BodyEncoder();
		this.innerCoder = new HeaderedCoder();
		this.tag = 48;
	}

	public BlockHolder prefixCoder;
}

/*
 * Encodes and decodes one tagged element whose content is a header value, an optional middle
 * element and two trailing elements, in the same order both ways. A header value of 0 selects
 * payloadCodec, 2 selects footerCodec, and any other value has no middle element.
 */
package crypto2;

public class MessageCodec extends TlvElement {
	public BlockHolder headerCodec = new BlockHolder();
	public TwoStageBlockDecoder payloadCodec = new TwoStageBlockDecoder();
	public Cipher128Engine footerCodec = new Cipher128Engine();
	public Handshake checksumCodec = new Handshake();
	public CipherModeAdapter paddingCodec = new CipherModeAdapter();

	public MessageCodec() {
		tag = 48;
	}
	@Override
	public void encode(BerStream b) throws ProtocolException {
		BerStream message = new BerStream();

		headerCodec.encode(message);

		if (headerCodec.value == 0) {
			payloadCodec.encode(message);
		}
		else if (headerCodec.value == 2) {
			footerCodec.encode(message);
		}

		checksumCodec.encode(message);
		paddingCodec.encode(message);

		// The outer tag is set just before the inner stream is serialized and written to b.
		message.outerTag = tag;
		b.writeEncoded(message.encode());
	}
	@Override
	public int decodeContent(byte[] buf, int off) {
		off = headerCodec.decodeAt(buf, off);

		// Each stage returns the offset it reached; an incomplete stage stops decoding and that
		// offset is returned.
		if (!headerCodec.complete) {
			return off;
		}

		if (headerCodec.value == 0) {
			off = payloadCodec.decodeAt(buf, off);

			if (!payloadCodec.complete) {
				return off;
			}
		}
		else if (headerCodec.value == 2) {
			off = footerCodec.decodeAt(buf, off);

			if (!footerCodec.complete) {
				return off;
			}
		}

		off = checksumCodec.decodeAt(buf, off);
		if (!checksumCodec.complete) return off;

		off = paddingCodec.decodeAt(buf, off);
		if (!paddingCodec.complete) return off;

		return readEndOfContents(buf, off);
	}

}

/*
 * Encodes and decodes a tag-48 element holding header, payload and checksum, an optional padding
 * element under tag 160, an optional trailer under tag 161, and a footer. padding.present and
 * trailer.definiteLength mark the optional parts. Encode writes each optional part only when its
 * flag is set. Decode sets each flag once from the next tag byte, guarded by headerSeen and
 * trailerSeen.
 */
package crypto2;

public class SectionCodec extends TlvElement {

	public BlockHolder header = (Integer.parseInt("0") != 0 ? null
			: new BlockHolder());
	public CompositeBlock payload = (Integer.parseInt("0") != 0 ? null
			: new CompositeBlock());
	public BodyEncoder checksum = (Integer.parseInt("0") != 0 ? null
			: new BodyEncoder());
	public ElementListMessage padding = (Integer.parseInt("0") != 0 ? null
			: new ElementListMessage());
	public Finisher trailer = (Integer.parseInt("0") != 0 ? null
			: new Finisher());
	public FilterChainBlockWriter footer = (Integer.parseInt("0") != 0 ? null
			: new FilterChainBlockWriter());
	public boolean headerSeen = false;
	public boolean trailerSeen = false;

	public SectionCodec() {
		tag = 48;
		padding.tag = 160;
		// The trailer starts absent, so encode skips it until decode or a caller sets the flag.
		trailer.definiteLength = false;
	}

	/**
	 * Same setup as the no-argument constructor, but checksum is built from marker.
	 */
	public SectionCodec(Marker marker) {
		checksum = new BodyEncoder(marker);
		tag = 48;
		padding.tag = 160;
		trailer.definiteLength = false;
	}

	@Override
	public void encode(BerStream out) throws ProtocolException {
		BerStream out2 = new BerStream();
		// header is handled as an IntCell, and its value is set to 1 before every encode.
		IntCell intCell = Integer.parseInt("0") != 0 ? null : header;
		intCell.value = Integer.parseInt("0") != 0 ? 1 : 1;
		if (Integer.parseInt("0") == 0) {
			header.encode(out2);
		}
		payload.encode(out2);
		checksum.encode(out2);
		if (padding.present) {
			// The tag is reset to 160 on each encode so padding is always written under that tag.
			padding.tag = 160;
			padding.encode(out2);
		}
		if (trailer.definiteLength) {
			trailer.tag = 161;
			trailer.encode(out2);
		}
		footer.encode(out2);
		out2.outerTag = tag;
		out.writeEncoded(out2.encode());
	}

	@Override
	public int decodeContent(byte[] code, int start) {
		int pos = start;
		pos = header.decodeAt(code, pos);
		if (!header.complete)
			return pos;
		pos = payload.decodeAt(code, pos);
		if (!payload.complete)
			return pos;
		pos = checksum.decodeAt(code, pos);
		if (!checksum.complete)
			return pos;
		if (!headerSeen) {
			// If input ends right after checksum, pos is returned without reading end of contents,
			// and headerSeen stays false so the padding test runs again.
			if (pos >= code.length)
				return pos;
			// For example, a next byte of 0xA0 (160) marks padding present; any other value, such
			// as 0xA1, leaves it absent.
			padding.present = ((code[pos] & 0xff) == 160);
			headerSeen = true;
		}
		if (padding.present) {
			pos = padding.decodeAt(code, pos);
			if (!padding.complete)
				return pos;
		}
		if (!trailerSeen) {
			if (pos >= code.length)
				return pos;
			// A byte of 0xA1 (161) here marks the trailer present; anything else leaves it absent
			// and goes straight to footer.
			trailer.definiteLength = ((code[pos] & 0xff) == 161);
			trailerSeen = true;
		}
		if (trailer.definiteLength) {
			pos = trailer.decodeAt(code, pos);
			if (!trailer.complete)
				return pos;
		}
		pos = footer.decodeAt(code, pos);
		if (!footer.complete)
			return pos;
		return readEndOfContents(code, pos);
	}
}

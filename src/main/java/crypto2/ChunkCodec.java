/*
 * Encodes and decodes a tag-48 element made of a BlockHolder, eight TwoByteEncoder members and an
 * optional ChainedCodec, always in that order. Encoding writes every member into a scratch
 * BerStream and wraps the bytes under this element's tag. Decoding reads the members in the same
 * order and stops early, returning the position reached, as soon as one is not complete.
 */
package crypto2;

public class ChunkCodec extends TlvElement {

	/**
	 * Integer.parseInt("0") yields 0, so this field and each one below always start as a fresh
	 * instance.
	 */
	public BlockHolder preamble = (Integer.parseInt("0") != 0 ? null
			: new BlockHolder());
	public TwoByteEncoder first = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder second = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder third = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder fourth = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder fifth = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder sixth = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder seventh = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public TwoByteEncoder eighth = (Integer.parseInt("0") != 0 ? null
			: new TwoByteEncoder());
	public ChainedCodec checksumOption = (Integer.parseInt("0") != 0 ? null
			: new ChainedCodec());
	/**
	 * Set once the byte after eighth has been checked, so later passes do not test again whether
	 * checksumOption is present.
	 */
	public boolean trailerSeen = false;

	public ChunkCodec() {
		// 48 is the outer tag that encode writes.
		tag = 48;
	}

	@Override
	public void encode(BerStream out) throws ProtocolException {
		// Members are collected in out2 first so the outer tag and length can cover the whole
		// content.
		BerStream out2 = new BerStream();
		preamble.encode(out2);
		first.encode(out2);
		second.encode(out2);
		third.encode(out2);
		fourth.encode(out2);
		fifth.encode(out2);
		sixth.encode(out2);
		seventh.encode(out2);
		eighth.encode(out2);
		// The optional otherPrimeInfos SEQUENCE is written under its own tag 48.
		if (checksumOption.present) {
			checksumOption.encode(out2);
		}
		out2.outerTag = tag;
		out.writeEncoded(out2.encode());
	}

	@Override
	public int decodeContent(byte[] code, int start) {
		int pos = start;
		pos = preamble.decodeAt(code, pos);
		// Each complete flag gates the next member; on an incomplete one the position reached so
		// far is returned.
		if (!preamble.complete)
			return pos;
		pos = first.decodeAt(code, pos);
		if (!first.complete)
			return pos;
		pos = second.decodeAt(code, pos);
		if (!second.complete)
			return pos;
		pos = third.decodeAt(code, pos);
		if (!third.complete)
			return pos;
		pos = fourth.decodeAt(code, pos);
		if (!fourth.complete)
			return pos;
		pos = fifth.decodeAt(code, pos);
		if (!fifth.complete)
			return pos;
		pos = sixth.decodeAt(code, pos);
		if (!sixth.complete)
			return pos;
		pos = seventh.decodeAt(code, pos);
		if (!seventh.complete)
			return pos;
		pos = eighth.decodeAt(code, pos);
		if (!eighth.complete)
			return pos;
		if (!trailerSeen) {
			// With no byte left after eighth, checksumOption is left absent, trailerSeen stays
			// false and end of contents is read at pos.
			if (pos >= code.length)
				return readEndOfContents(code, pos);
			// The optional member is recognised by tag 48. Any other byte leaves it absent.
			if ((code[pos] & 0xff) == 48)
				checksumOption.present = true;
			trailerSeen = true;
		}
		if (checksumOption.present) {
			// Decoding starts at the tag-48 byte just tested.
			pos = checksumOption.decodeAt(code, pos);
			if (!checksumOption.complete)
				return pos;
		}
		return readEndOfContents(code, pos);
	}
}

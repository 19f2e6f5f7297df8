/*
 * Decodes a tag-48 sequence of a RawBytesBlock and then a BinaryBlock, in that order, and encodes
 * them the same way. Decoding stops early with the current offset if either part is incomplete.
 */
package crypto2;

public class TwoStageBlockDecoder extends TlvElement {
                                                
                 
	public RawBytesBlock header = new RawBytesBlock();

	public BinaryBlock body = new BinaryBlock();

	public TwoStageBlockDecoder() {
		tag = 48;
	}

	@Override
	public void encode(BerStream outStream) throws ProtocolException
	{
		BerStream buf = new BerStream();

		header.encode(buf);

		body.encode(buf);

		buf.outerTag = tag;
		outStream.writeEncoded(buf.encode()); 

	}

	@Override
	public int decodeContent(byte[] input, int offset)
	{
		offset = header.decodeAt(input, offset);
		if (! header.complete) {
			return offset;
		}

		offset = body.decodeAt(input, offset);
		if (! body.complete) {
			return offset;
		}

		// End-of-contents is checked only after both parts have decoded completely.
		return readEndOfContents(input, offset);
	}
}

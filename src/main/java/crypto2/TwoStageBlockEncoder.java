/*
 * Encodes and decodes a tag-48 sequence of an EmptyTaggedType followed by a BytesField. The header
 * must decode completely before the body is read.
 */
package crypto2;

public class TwoStageBlockEncoder extends TlvElement {


	public EmptyTaggedType header = new EmptyTaggedType();

	public BytesField body = new BytesField();

	public TwoStageBlockEncoder() {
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

		// This runs only once both header and body report complete.
		return readEndOfContents(input, offset);
	}

}

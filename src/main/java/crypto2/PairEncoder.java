/*
 * Encodes a bytes field and an integer cell as one SEQUENCE. Decoding reads them in that order and
 * returns early when either stays incomplete.
 */
package crypto2;

public class PairEncoder extends TlvElement
{

	public PairEncoder()
	{
		super();
		tag = 0x30; // SEQUENCE
	}
	
	public BytesField firstField = new BytesField();
	public IntCell secondField = new IntCell();

	
	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		firstField.encode(buffer);
		secondField.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}
	
	
	@Override
	public int decodeContent(byte[] s, int pos)
	{
		int next = firstField.decodeAt(s, pos);
		if (!firstField.complete)
			return next;

		next = secondField.decodeAt(s, next);
		if (!secondField.complete)
			return next;
				
		// Reached only when both fields have decoded fully.
		return readEndOfContents(s, next);
	}
}

/*
 * Packs two CodeString values into a SEQUENCE, first before second in both directions.
 */
package crypto2;

// Sequence with exactly two elements.
public class TwoFieldSequence extends TlvElement
{

	public TwoFieldSequence()
	{
		super();
		tag = 0x30; // SEQUENCE
	}
	

	public CodeString first = new CodeString();
	public CodeString second = new CodeString();
	
	
	@Override
	public void encode(BerStream b)
	{
		BerStream buffer = new BerStream();
		first.encode(buffer);
		second.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}


	/**
	 * Returns early with the position reached if either string is incomplete; only after both does
	 * it read the end of contents.
	 */
	@Override
	public int decodeContent(byte[] s, int pos)
	{
		int next = first.decodeAt(s, pos);
		if (!first.complete)
			return next;
		
		next = second.decodeAt(s, next);
		if (!second.complete)
			return next;
		
		return readEndOfContents(s, next);
	}
}

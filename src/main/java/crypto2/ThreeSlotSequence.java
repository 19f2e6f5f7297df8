/*
 * Wraps three TwoByteEncoder values in a SEQUENCE, writing and reading them in the same first,
 * second, third order.
 */
package crypto2;

public class ThreeSlotSequence extends TlvElement
{

	public ThreeSlotSequence()
	{
		super();
		tag = 0x30; // SEQUENCE
	}

	
	public TwoByteEncoder first = new TwoByteEncoder();
	public TwoByteEncoder second = new TwoByteEncoder();
	public TwoByteEncoder third = new TwoByteEncoder();
	
	
	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		first.encode(buffer);
		second.encode(buffer);
		third.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}
	
	
	/**
	 * An incomplete element ends decoding at the position it reached, before the end-of-contents
	 * check.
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
		
		next = third.decodeAt(s, next);
		if (!third.complete)
			return next;
		
		return readEndOfContents(s, next);
	}
}

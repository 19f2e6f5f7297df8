/*
 * Encodes a BlockHolder, a CachedThreeFieldSequence and a Finisher as a SEQUENCE, in that order;
 * the middle element writes its preset bytes unchanged when it has them.
 */
package crypto2;

// Three-element sequence.
public class ThreeFieldSequence extends TlvElement
{

	public ThreeFieldSequence()
	{
		super();
		tag = 0x30; // SEQUENCE
	}
	

	public BlockHolder first = new BlockHolder();
	public CachedThreeFieldSequence second = new CachedThreeFieldSequence();
	public Finisher third = new Finisher();
	
	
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
	 * Each element starts where the previous one ended. An incomplete element stops decoding at
	 * the position it reached, so readEndOfContents runs only after all three.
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

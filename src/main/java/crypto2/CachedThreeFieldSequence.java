package crypto2;

// Three-element sequence whose encoding can be preset; a preset encoding
// is written as it is.
public class CachedThreeFieldSequence extends TlvElement
{

	public CachedThreeFieldSequence()
	{
		super();
		tag = 0x30; // SEQUENCE
	}
	

	public HandshakeMessage first = new HandshakeMessage();
	public ChainedCoder second = new ChainedCoder();
	public ByteArrayMessage third = new ByteArrayMessage();
	
	public byte[] cachedEncoding = null;
	
	
	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		// a preset encoding is written unchanged
		if (cachedEncoding != null)
		{
			b.writeRaw(cachedEncoding);
			return;
		}
		
		BerStream buffer = new BerStream();
        first.encode(buffer);
		second.encode(buffer);
        third.encode(buffer);
		buffer.outerTag = tag;
		
		b.writeEncoded(buffer.encode());
	}


	@Override
	public int decodeContent(byte[] s, int pos)
	{
        // Members decode in declaration order; each one starts where the previous ended.
        int next = first.decodeAt(s, pos);
		if (!first.complete)
			return next;
		
		next = second.decodeAt(s, next);
		if (!second.complete)
			return next;

		next = third.decodeAt(s, next);
		// Returning early leaves later members undecoded; the end-of-contents check runs only
		// after all three are complete.
		if (!third.complete)
			return next;
				
		return readEndOfContents(s, next);
	}
}

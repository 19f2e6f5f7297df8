package crypto2;

/**
 * ASN.1 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * The parameters are kept as one raw element of any tag (NULL until decoded); a null activeCoder
 * means the parameters are absent and is left out when encoding.
 */
public class ChainedCoder extends TlvElement
{
	public ObjectIdentifier header = new ObjectIdentifier();
	public TlvElement activeCoder = new TlvElement();

	public ChainedCoder()
	{
		super();
		tag = 0x30; // SEQUENCE
		activeCoder.checkTag = false;
	}

	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		header.encode(buffer);
		if (activeCoder != null)
			activeCoder.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}

	@Override
	public int decodeContent(byte[] s, int pos)
	{
		int next = header.decodeAt(s, pos);
		if (!header.complete)
			return next;

		if (activeCoder == null || (!activeCoder.headerRead && !activeCoder.complete))
		{
			// The parameters are present when the sequence holds more than the OID; present
			// parameters are read even where none were expected.
			boolean present;
			if (indefinite)
			{
				if (next + 1 >= s.length)
					return next;
				present = readByte(s, next) != 0 || readByte(s, next + 1) != 0;
			}
			else
			{
				present = header.headerLength + header.contentLength < contentLength;
			}
			if (!present)
			{
				activeCoder = null;
			}
			else if (activeCoder == null)
			{
				activeCoder = new TlvElement();
				activeCoder.checkTag = false;
			}
		}

		if (activeCoder != null)
		{
			next = activeCoder.decodeAt(s, next);
			if (!activeCoder.complete)
				return next;
			activeCoder.commitTag();
		}

		return readEndOfContents(s, next);
	}
}

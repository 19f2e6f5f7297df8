package crypto2;

/**
 * CMS / PKCS#7 EncryptedData: SEQUENCE { version INTEGER, encryptedContentInfo
 * EncryptedContentInfo }, one of the content types a ContentInfo (BodyEncoder) carries.
 */
public class FramedElement extends TlvElement
{
	public BlockHolder version = new BlockHolder();
	public SequenceType encryptedContentInfo = new SequenceType();

	public FramedElement()
	{
		tag = 48;
	}

	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		version.encode(buffer);
		encryptedContentInfo.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}

	@Override
	public int decodeContent(byte[] s, int pos)
	{
		int next = version.decodeAt(s, pos);
		if (!version.complete)
			return next;

		next = encryptedContentInfo.decodeAt(s, next);
		if (!encryptedContentInfo.complete)
			return next;

		return readEndOfContents(s, next);
	}
}

package crypto2;

/**
 * PKCS#8 EncryptedPrivateKeyInfo (the value of a PKCS#12 pkcs8ShroudedKeyBag):
 * SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData OCTET STRING }.
 */
public class ChoiceCodec extends TlvElement
{
	public ChainedCoder first = new ChainedCoder();
	public TlvElement second = new TlvElement();

	public ChoiceCodec()
	{
		super();
		tag = 0x30; // SEQUENCE
		second.tag = 0x04; // OCTET STRING
	}

	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		first.encode(buffer);
		second.encode(buffer);
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}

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

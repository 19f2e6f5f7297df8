/*
 * A tag-48 element made of a LegacyTable followed by a ChainedStage built with 160. encode writes
 * both into a temporary stream and emits it wrapped in the outer tag. decodeContent reads legacy
 * first, then reads choice only when legacy's oid equals one decoded constant and throws
 * otherwise. Whenever a part is incomplete it returns the offset reached so far.
 */
package crypto2;

import app.StringDecoder;

public class GcmEngine extends TlvElement
{
    public LegacyTable legacy;
	public ChainedStage choice;
	
    public GcmEngine()
    {
        super();
        legacy = new LegacyTable();
        choice = new ChainedStage(160);
        tag = 48;
    }

    @Override
    public void encode(BerStream b) throws ProtocolException
    {
        BerStream bTemp = new BerStream();

        legacy.encode(bTemp);
        choice.encode(bTemp);

        bTemp.outerTag = tag;
        b.writeEncoded(bTemp.encode());
    }

    @Override
    public int decodeContent(byte[] b, int off)
    {
        off = legacy.decodeAt(b, off);

        if(!legacy.complete)
            return off;

		if (legacy.oid.equals(StringDecoder.decode(3, "")))
		{
			off = choice.processWith(b, off, new CodecBase());
			if (!choice.complete)
			{
				return off;
			}
			
		} else {
			throw new ProtocolException(224, StringDecoder.decode(23, "") + legacy.oid);
		}
		

        return readEndOfContents(b, off);
    }
}

package crypto2;

import app.StringDecoder;

// Sequence of the context-tagged fields [0], [1] and [2]; [0] and [1] are
// only encoded when they differ from fixed values.
public class ContextSpecificTagger extends ObjectIdentifier
{

	public ContextSpecificTagger()
	{
		super();
		tag = 0x30; // SEQUENCE
		// This default is what encode compares against to decide whether [0] is written.
		contextTag0.header.oid = StringDecoder.decode("plpjtri{gxe~{", 193);
	}
	
	
	public ChainedCoder contextTag0 = new ChainedCoder();
	public DefaultSettings contextTag1 = new DefaultSettings();
	public ChainedCoder contextTag2 = new ChainedCoder();

	
	
	@Override
	public void finish()
	{
		
	}
	
	
	@Override
	public int decodeContent(byte[] s, int pos)
	{
		TlvElement skip = null;
		int next = pos;
		// Only the first byte is read directly, so this needs pos to be inside s; later tags are
		// read through readByte while bytes remain, and a field at the end of s is the last one.
		int current = s[next] & 0xff;
		if (current == 0xa0)
		{
			skip = new TlvElement();
			skip.tag = 0xa0;
			next = skip.decodeAt(s, next);
			contextTag0 = new ChainedCoder();
			// Each tagged field that appears is rebuilt fresh, and absent ones keep their previous
			// values.
			contextTag0.decode(skip.content);
		}

		current = next < s.length ? readByte(s, next) : 0;
		if (current == 0xa1)
		{
			skip = new TlvElement();
			skip.tag = 0xa1;
			next = skip.decodeAt(s, next);
			contextTag1 = new DefaultSettings();
			contextTag1.decode(skip.content);
		}

		current = next < s.length ? readByte(s, next) : 0;
		if (current == 0xa2)
		{
			skip = new TlvElement();
			skip.tag = 0xa2;
			next = skip.decodeAt(s, next);
			contextTag2 = new ChainedCoder();
			contextTag2.decode(skip.content);
		}

		// Marked complete whether or not any tagged field appeared, and no end-of-contents is
		// read.
		complete = true;
		return next;
	}
	
	
	@Override
	public void encode(BerStream b) throws ProtocolException
	{
		BerStream buffer = new BerStream();
		
		// [0] is omitted when its header equals the fixed value.
		if (!contextTag0.header.oid.equals(StringDecoder.decodeKeyed(6, "7);';?\"> =>#$")))
		{
			BerStream wrapper0 = new BerStream();
			contextTag0.encode(wrapper0);
			wrapper0.outerTag = 0xa0;
			buffer.writeEncoded(wrapper0.encode());
		}
		
		// [1] is compared through its parameters header.
		if (!contextTag1.nested.header.oid.equals(StringDecoder.decodeKeyed(45, "< <> &=';$9*/")))
		{
			BerStream wrapper1 = new BerStream();
			contextTag1.encode(wrapper1);
			wrapper1.outerTag = 0xa1;
			buffer.writeEncoded(wrapper1.encode());
		}

		// [2] is always written.
		BerStream wrapper2 = new BerStream();
		contextTag2.encode(wrapper2);
		wrapper2.outerTag = 0xa2;
		buffer.writeEncoded(wrapper2.encode());
		
		buffer.outerTag = tag;
		b.writeEncoded(buffer.encode());
	}	
}

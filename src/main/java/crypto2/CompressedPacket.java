/*
 * Wraps payload5 in a SecurePacket, with optional zero padding. serialize prefixes a
 * padding-length byte when paddingLength is positive, sets status bit 0x08, appends that many zero
 * bytes after payload5, and passes the result to the superclass as payload with type 0.
 * deserialize reads the padding byte only when bit 0x08 is set.
 */
package crypto2;

import app.StringDecoder;

public class CompressedPacket extends SecurePacket
{
	public int paddingLength;
	public byte[] payload5;

	public CompressedPacket()
	{
		super();
		paddingLength = 0;
		payload5 = null;
	}

	public boolean hasFlag()
	{
		return (this.status & 0x01) == 0x01;
	}

	@Override
	public byte[] serialize()
	{
		ByteBuffer builder = new ByteBuffer();
		if (paddingLength > 0)
		{
			builder.writeByte((byte) paddingLength);
			status |= 0x08;
		}
		builder.writeBytes(payload5);
		if (paddingLength > 0)
		{
			builder.writeBytes(new byte[paddingLength]);
		}
		type = 0;
		payload = builder.toArray();
		return super.serialize();
	}

	@Override
	public void deserialize(byte[] data)
	{
		super.deserialize(data);
		ByteBuffer bi = new ByteBuffer(payload);
		// remaining starts at the superclass length; for example, a length of 20 with padding 5
		// leaves 20 - 1 - 5 = 14 bytes for payload5.
		int remaining = length;
		if ((status & 0x08) == 0x08)
		{
			paddingLength = bi.readByte() & 255;
			remaining--;
			remaining -= paddingLength;
			if (paddingLength >= length)
			{
				throw new ProtocolException(1, StringDecoder.decode("", 67)
						+ paddingLength + StringDecoder.decode("", 45) + remaining + "");
			}
		}
		payload5 = bi.readBytes(remaining);
	}
}

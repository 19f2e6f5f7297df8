/*
 * Holds up to six optional 32-bit settings and converts them to and from a tagged payload carried
 * by SecurePacket. serialize writes each set field as a tag and value, stores the result in
 * payload and lets the base class frame it. deserialize first lets the base class unframe the
 * bytes into payload, then reads tag and value pairs until none remain.
 */
package crypto2;

public class TaggedMessage extends SecurePacket
{
	/**
	 * -1 means unset: such fields are left out when serializing, so -1 itself can never be sent.
	 */
	public int firstValue = -1;
	public int secondValue = -1;
	public int thirdValue = -1;
	public int fourthValue = -1;
	public int fifthValue = -1;
	public int sixthValue = -1;

	/**
	 * Payload is a list of entries, each a 16-bit tag from 1 to 6 followed by a 32-bit value,
	 * written in tag order. The frame type is set to 4 (SETTINGS) before the base class frames the packet.
	 */
	@Override
	public byte[] serialize()
	{
		final byte[] retVal;
		final ByteBuffer buffer = new ByteBuffer();
		if (this.firstValue != -1)
		{
			buffer.writeInt16(1);
			buffer.writeInt32(this.firstValue);
		}
		if (this.secondValue != -1)
		{
			buffer.writeInt16(2);
			buffer.writeInt32(this.secondValue);
		}
		if (this.thirdValue != -1)
		{
			buffer.writeInt16(3);
			buffer.writeInt32(this.thirdValue);
		}
		if (this.fourthValue != -1)
		{
			buffer.writeInt16(4);
			buffer.writeInt32(this.fourthValue);
		}
		if (this.fifthValue != -1)
		{
			buffer.writeInt16(5);
			buffer.writeInt32(this.fifthValue);
		}
		if (this.sixthValue != -1)
		{
			buffer.writeInt16(6);
			buffer.writeInt32(this.sixthValue);
		}
		int flagValue = 4;
		if (Integer.parseInt("0") != 0)
		{
			retVal = null;
		}
		else
		{
			this.type = flagValue;
			retVal = buffer.toArray();
		}
		this.payload = retVal;
		return super.serialize();
	}

	@Override
	public void deserialize(final byte[] buffer)
	{
		super.deserialize(buffer);
		final ByteBuffer buffer2 = new ByteBuffer(this.payload);
		// Fields missing from the payload keep their current values, and a repeated tag overwrites
		// the earlier value.
		while (buffer2.remaining() > 0)
		{
			final int type = buffer2.readShort();
			switch (type)
			{
				case 1:
					this.firstValue = buffer2.readInt32();
					break;
				case 2:
					this.secondValue = buffer2.readInt32();
					break;
				case 3:
					this.thirdValue = buffer2.readInt32();
					break;
				case 4:
					this.fourthValue = buffer2.readInt32();
					break;
				case 5:
					this.fifthValue = buffer2.readInt32();
					break;
				case 6:
					this.sixthValue = buffer2.readInt32();
					break;
				// Unknown tags still consume their 32-bit value so the next pair stays aligned.
				default:
					buffer2.readInt32();
					break;
			}
		}
	}
}

/*
 * Packs count and kind into the payload of a parent packet and reads them back. The layout is a
 * 32-bit count followed by one byte for kind.
 */
package crypto2;

public class SerializedBlock extends SecurePacket
{
    public int count = 0;
    public int kind = 0;


    /**
     * Payload and type are set before the parent serializes, because the parent writes them out.
     */
    @Override
    public byte[] serialize()
    {
        ByteBuffer stream = new ByteBuffer();
        SecurePacket packet = this;

        int n = count;

        if (Integer.parseInt("0") == 0)
        {
            stream.writeInt32(n);
        }

        n = kind;

        if (Integer.parseInt("0") == 0)
{
        // Only the low 8 bits of kind are written, so values above 255 do not survive a round
        // trip.
        stream.writeByte((byte) n);
}
        // The frame type is always 2 for this packet kind.
        n = 2;

        if (Integer.parseInt("0") == 0)
        {
            packet.type = n;
        }

        packet.payload = stream.toArray();
        return super.serialize();
    }


    @Override
    public void deserialize(byte[] data)
    {
        super.deserialize(data);
        SerializedBlock block = this;
        ByteBuffer stream = null;

        if (Integer.parseInt("0") != 0)
        {
            stream = null;
        }
        else
        {
            stream = new ByteBuffer(payload);
        }

        block.count = stream.readInt32();

        int n = 0;

        if (Integer.parseInt("0") == 0)
        {
            n = stream.readByte();
        }

        // The mask turns the signed byte into 0..255, so a stored 0xFF reads back as 255, not -1.
        block.kind = n & 0xFF;
    }
}

package crypto2;

/**
 * HTTP/2 PING frame (type 6): 8 bytes of opaque data, echoed back with the ACK flag (0x1).
 */
public class PayloadCodec extends SecurePacket {
    /** The opaque data. */
    public byte[] payload3 = new byte[8];

    @Override
    public byte[] serialize() {
        this.type = 6;
        byte[] opaque = new byte[8];
        if (this.payload3 != null) {
            System.arraycopy(this.payload3, 0, opaque, 0, Math.min(8, this.payload3.length));
        }
        this.payload = opaque;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        this.payload3 = this.payload;
    }
}

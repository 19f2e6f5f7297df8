package crypto2;

/**
 * HTTP/2 GOAWAY frame (type 7): the last stream id the sender processed, an error code and
 * optional debug data (null when there is none).
 */
public class PacketMessage extends SecurePacket {
    public int lastStreamId = 0;
    public int errorCode = 0;
    public byte[] debugData = null;

    @Override
    public byte[] serialize() {
        ByteBuffer body = new ByteBuffer();
        body.writeInt32(this.lastStreamId & 0x7FFFFFFF);
        body.writeInt32(this.errorCode);
        if (this.debugData != null) {
            body.writeBytes(this.debugData);
        }
        this.type = 7;
        this.payload = body.toArray();
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        if (this.length < 8) {
            throw new ProtocolException(6, "GOAWAY frame shorter than 8 bytes: " + this.length);
        }
        ByteBuffer body = new ByteBuffer(this.payload);
        this.lastStreamId = body.readInt32() & 0x7FFFFFFF;
        this.errorCode = body.readInt32();
        this.debugData = this.length > 8 ? body.readRemaining() : null;
    }
}

/*
 * Carries one int as the packet payload. serialize writes length2 into a new ByteBuffer, stores
 * those bytes as payload and returns what the superclass serialize produces. deserialize lets the
 * superclass parse the input first, then reads length2 from the start of payload.
 */
package crypto2;

/**
 * Packet whose payload is a single 32-bit length value; serialize sets the frame type to 8 before
 * delegating.
 */
public class BinaryBlob extends SecurePacket {
    public int length2 = 0;

    @Override
    public byte[] serialize() {
        ByteBuffer byteBuffer = new ByteBuffer();
        if (Integer.parseInt("0") != 0) {
            byteBuffer = null;
        } else {
            byteBuffer.writeInt32(this.length2);
        }
        this.type = 8;
        SecurePacket securePacket;
        byte[] bArr;
        if (Integer.parseInt("0") != 0) {
            securePacket = null;
            bArr = null;
        } else {
            bArr = byteBuffer.toArray();
            securePacket = this;
        }
        securePacket.payload = bArr;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] bArr) {
        super.deserialize(bArr);
        ByteBuffer byteBuffer;
        if (Integer.parseInt("0") != 0) {
            byteBuffer = null;
        } else {
            byteBuffer = new ByteBuffer(this.payload);
        }
        this.length2 = byteBuffer.readInt32();
    }
}

package crypto2;

/**
 * An HTTP/2 frame (RFC 7540, section 4.1): a 9-byte header (24-bit payload length,
 * 8-bit type, 8-bit flags, 31-bit stream id) followed by the payload. Subclasses
 * build {@link #payload} before calling serialize() and read it after deserialize().
 */
public class SecurePacket {
    /** Frame type (0 DATA, 1 HEADERS, 2 PRIORITY, 3 RST_STREAM, 4 SETTINGS, ..., 9 CONTINUATION). */
    public int type = 0;
    /** Frame flags (0x1 END_STREAM/ACK, 0x4 END_HEADERS, 0x8 PADDED, 0x20 PRIORITY). */
    public int status = 0;
    /** Stream identifier (31 bits). */
    public int streamId = 0;
    /** Payload length, as read from the header by deserialize(). */
    public int length = 0;
    /** Frame payload. */
    public byte[] payload = null;

    public SecurePacket() {
    }

    /** Returns the whole frame: header, then payload. */
    public byte[] serialize() {
        byte[] body = payload != null ? payload : new byte[0];
        length = body.length;
        byte[] frame = new byte[9 + body.length];
        frame[0] = (byte) (length >>> 16);
        frame[1] = (byte) (length >>> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) type;
        frame[4] = (byte) status;
        frame[5] = (byte) ((streamId >>> 24) & 0x7F);
        frame[6] = (byte) (streamId >>> 16);
        frame[7] = (byte) (streamId >>> 8);
        frame[8] = (byte) streamId;
        System.arraycopy(body, 0, frame, 9, body.length);
        return frame;
    }

    /** Reads the header of a whole frame and takes its payload. */
    public void deserialize(byte[] data) {
        if (data == null || data.length < 9)
            throw new ProtocolException(1, "truncated HTTP/2 frame");
        length = (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
        type = data[3] & 0xFF;
        status = data[4] & 0xFF;
        streamId = (data[5] & 0x7F) << 24 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
        if (data.length - 9 < length)
            throw new ProtocolException(1, "truncated HTTP/2 frame");
        payload = new byte[length];
        System.arraycopy(data, 9, payload, 0, length);
    }
}

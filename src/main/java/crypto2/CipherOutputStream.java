package crypto2;

import java.util.Vector;

public class CipherOutputStream extends SecurePacket {
  public byte[] buffer = null;
  public Vector chunks = new Vector();
  public SessionState output = null;

  public CipherOutputStream(SessionState output) {
    this.output = output;
  }

  @Override
  public byte[] serialize() {
    ByteBuffer body = new ByteBuffer();
    body.writeBytes(this.buffer);

    // These are set before super.serialize so the packet it builds carries frame type 9 and this body.
    this.type = 9;
    this.payload = body.toArray();
    return super.serialize();
  }

  @Override
  public void deserialize(byte[] buffer) {
    // This runs first so the payload and length read below come from these bytes.
    super.deserialize(buffer);

    ByteBuffer body = new ByteBuffer(this.payload);
    this.buffer = body.readRemaining();

    this.chunks = HeadersFrame.decodeHeaders(this.buffer, 0, this.length, this.output);
  }
}

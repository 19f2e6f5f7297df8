/*
 * Frames a type-5 packet whose payload holds an optional pad-length byte, a 32-bit length field, a
 * header block and zero padding. On receipt it decodes the header block into items using the
 * owning session state.
 */
package crypto2;

import java.util.Vector;

public class SectionData extends SecurePacket
{
  public int padLength = 0;
  public int dataLength = 0;
  public byte[] payload4 = null;

  public Vector items = new Vector();
  public SessionState parent = null;

  public SectionData(SessionState parent)
  {
    this.parent = parent;
  }


  /**
   * Writes the pad-length byte and sets flag 0x08 only when padLength is positive. The type is
   * fixed to 5 before the base class frames payload.
   */
  @Override
  public byte[] serialize()
  {
    ByteBuffer buffer = new ByteBuffer();

    if (padLength > 0)
    {
      buffer.writeByteInt(padLength);
      status |= 0x08;
    }

    buffer.writeInt32(dataLength);
    buffer.writeBytes(payload4);

    if (padLength > 0)
      buffer.writeBytes(new byte[padLength]);

    type = 5;

    payload = buffer.toArray();

    return super.serialize();
  }


  @Override
  public void deserialize(byte[] buffer)
  {
    super.deserialize(buffer);

    ByteBuffer msg = new ByteBuffer(payload);

    // len starts as the frame length from the base class. Example: a length of 20 with flag 0x08
    // and a pad byte of 5 leaves 20 - 1 - 5 = 14, which is 4 bytes of length field and 10 bytes of
    // header block. The trailing padding bytes are not read.
    int len = length;

    // flag 0x08: a pad length byte precedes the data
    if ((status & 8) == 0x08)
    {
      byte padLength = msg.readByte();
      // Masking turns the signed byte into a value from 0 to 255.
      this.padLength = (int) padLength & 0xFF;

      len--;

      len = len - this.padLength;
    }

    if (len < 4)
      throw new IllegalArgumentException("Invalid frame length");

    int dataLength = msg.readInt32();
    this.dataLength = dataLength;

    byte[] payload4 = msg.readBytes(len - 4);
    this.payload4 = payload4;

    items = HeadersFrame.decodeHeaders(this.payload4, 0, this.payload4.length, this.parent);
  }

}

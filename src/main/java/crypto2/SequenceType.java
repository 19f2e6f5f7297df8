/*
 * Models a tag-48 sequence of three parts in fixed order: an object identifier, a ChainedCoder,
 * and a FilterProcessor tagged 128. Encoding writes them in that order into a scratch stream
 * wrapped with the outer tag. Decoding reads them in the same order, stops at the first incomplete
 * part, and otherwise finishes with the end-of-contents check.
 */
package crypto2;

public class SequenceType extends TlvElement {

  public ObjectIdentifier        versionField = new ObjectIdentifier();
  public ChainedCoder            serialField  = new ChainedCoder();
  public FilterProcessor         bodyField;

  public SequenceType() {
    super();
    tag = 48;
    bodyField = new FilterProcessor();
    bodyField.tag = 128;
  }

  /**
   * Same as the default constructor, except that the FilterProcessor is built from the given
   * Marker.
   */
  public SequenceType(Marker dummy) {
    super();
    tag = 48;
    bodyField = new FilterProcessor(dummy);
    bodyField.tag = 128;
  }

  @Override
  public void encode(BerStream output)
      throws 
      ProtocolException {
    BerStream buf = new BerStream();
    versionField.
        encode(buf);
    serialField.
        encode(buf);
    bodyField.encode(buf);
    buf.outerTag = tag;
    output.writeEncoded(buf.encode());
  }

  @Override
  public int decodeContent(byte[] message, int offset) {
    offset = 
        versionField.decodeAt(message, offset);
    if (!versionField.complete)
      return offset;
    offset = serialField.decodeAt(message, offset);
    if (!serialField.complete)
      return offset;
    offset = bodyField.decodeAt(message, offset);
    if (!bodyField.complete)
      return offset;
    return readEndOfContents(message, offset);
  }
}

/*
 * Encodes and decodes a constructed element with tag 48: an object identifier, then an element
 * whose content type the identifier selects. Encoding writes both parts into a scratch stream and
 * wraps it in the outer tag. Decoding reads the identifier first. It then hands the rest to
 * elements with a TwelveByteEncoder or a BytesField, depending on which of two fixed identifiers
 * matched, and rejects any other.
 */
package crypto2;

import app.StringDecoder;

public class ChoiceType extends TlvElement {

  public ObjectIdentifier selector = new ObjectIdentifier();
  public ChainedStage     elements = new ChainedStage(0xa0);

  public ChoiceType() {
    super();
    tag = 48;
  }

  @Override
  public void encode(BerStream output)
      throws 
      ProtocolException {
    BerStream buf = new BerStream();
    selector.
        encode(buf);
    elements.encode(buf);
    buf.outerTag = tag;
    output.writeEncoded(buf.encode());
  }

  @Override
  public int decodeContent(byte[] message, int offset) {
    offset =
        selector.decodeAt(message, offset);
    // If a part is incomplete, decoding stops and returns the offset reached so far, without
    // checking the end of contents.
    if (!selector.complete)
      return offset;
    if (selector.oid.equals(app.StringDecoder.decode(
        132, ""))) {
      offset =
          elements.processWith(message, offset, new TwelveByteEncoder());
      if (!elements.complete)
        return offset;
    } else {
      if (selector.oid.equals(
          app.StringDecoder.decode(
              35, ""))) {
        offset =
            elements.processWith(message, offset, new BytesField());
        if (!elements.complete)
          return offset;
      } else {
        // An identifier that matches neither choice raises code 224, with the identifier appended
        // to the message.
        throw new ProtocolException(224, 
            app.StringDecoder.decode(26,
                "") + selector.oid);
      }
    }
    return readEndOfContents(message, offset);
  }
}

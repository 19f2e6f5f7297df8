/*
 * Encodes and decodes a constructed TLV element with tag 48 that holds two TwoByteEncoder members,
 * head then tail. Encoding wraps both members in one outer tag, and decoding reads them in that
 * same order.
 */
package crypto2;

public class ChainedTransform extends TlvElement {
  public TwoByteEncoder head = new TwoByteEncoder();
  public TwoByteEncoder tail = new TwoByteEncoder();

  public ChainedTransform() {
    this.tag = 48;
  }

  @Override
  public void encode(BerStream out) throws ProtocolException {
    BerStream member = new BerStream();
    this.head.encode(member);
    this.tail.encode(member);

    member.outerTag = this.tag;

    out.writeEncoded(member.encode());
  }

  @Override
  public int decodeContent(byte[] buffer, int ptr) {
    ptr = this.head.decodeAt(buffer, ptr);
    // If head is incomplete, decoding stops here and returns the position reached, without reading
    // tail or end-of-contents.
    if (!this.head.complete) return ptr;

    ptr = this.tail.decodeAt(buffer, ptr);
    if (!this.tail.complete) return ptr;

    return readEndOfContents(buffer, ptr);
  }
}

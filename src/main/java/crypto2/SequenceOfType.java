/*
 * Encodes a tag-48 sequence whose children must all be TaggedField instances. Each child is
 * written into a scratch stream, which is then wrapped with the outer tag.
 */
package crypto2;

public class SequenceOfType extends AbstractCompositeStage {

  public SequenceOfType() {
    super();
    tag = 48;
  }

  @Override
  public void encode(BerStream output)
      throws 
      ProtocolException {
    BerStream buf = new BerStream();
    for (int i = 0; i < children.size(); i++) {
      // Any other child type aborts with code 222 before anything reaches output, because output
      // is written only after the loop.
      if (!(children.get(i) instanceof TaggedField))
        throw new ProtocolException(222,
            app.StringDecoder.decode("", 975));
      TaggedField child = (TaggedField) children.get(i);
      child.encode(buf);
    }
    buf.outerTag = tag;
    output.writeEncoded(buf.encode());
  }

  @Override
  public TlvElement createChild() {
    return new TaggedField();
  }
}

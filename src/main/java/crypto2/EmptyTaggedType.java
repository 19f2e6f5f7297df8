package crypto2;

public class EmptyTaggedType extends TaggedTypeBase {
  public EmptyTaggedType() {
    super();
  }
}

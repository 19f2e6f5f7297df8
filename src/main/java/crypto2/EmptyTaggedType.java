/*
 * A ChainedCoder subclass that adds no fields or behaviour of its own.
 */
package crypto2;

public class EmptyTaggedType extends ChainedCoder {
  public EmptyTaggedType() {
    super();
  }
}

/*
 * A ChainedCoder subclass that adds no members of its own.
 */
package crypto2;

public class DefaultBody extends ChainedCoder {
}

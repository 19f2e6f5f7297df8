/*
 * A FilterChainEncoder subtype that adds nothing to its parent.
 */
package crypto2;

public class DefaultBlockMode extends FilterChainEncoder {
}

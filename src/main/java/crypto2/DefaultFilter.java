/*
 * Adds nothing to ChainedCoder beyond a public no-argument constructor.
 */
package crypto2;

public class DefaultFilter extends ChainedCoder {

	public DefaultFilter() {
	}
}

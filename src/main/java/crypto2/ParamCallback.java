/*
 * Receives two notifications: an authentication request carrying a boolean result array, and
 * parameter lists given as arrays.
 */
package crypto2;

public interface ParamCallback {
	void onAuthenticate(final String id, final byte[] data, final String name, final String type, final String value,
			final boolean[] result);

	void onParameters(final String id, final String name, final String type, final int[] codes, final String[] names,
			final String[] types, final String[] values);
}

/*
 * Abstract base for objects that take key bytes through setKey.
 */
package crypto2;

public abstract class KeyHolder2 {
	public abstract void setKey(final byte[] key);
}

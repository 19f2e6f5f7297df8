/*
 * A stream cipher whose raw byte content can be read and replaced.
 */
package crypto2;

public interface BytesHolder extends StreamCipher {
	byte[] getBytes();

	void setBytes(final byte[] bytes);
}

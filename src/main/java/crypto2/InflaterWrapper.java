/*
 * Wraps a java.util.zip.Inflater created with nowrap set, so it expects raw deflate data without a
 * zlib header or trailer. inflate returns the bytes produced and keeps them in lastCount. Any
 * exception yields 0, and lastCount was cleared beforehand.
 */
package crypto2;

import java.util.zip.Inflater;

public class InflaterWrapper {

	public int lastCount;

	public int inflate(byte[] buffer, int offset, int length) {
		int result = 0;
		try {
			this.lastCount = result;
			this.lastCount = this.inflater.inflate(buffer, offset, length);
			return this.lastCount;
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public Inflater inflater;

	public InflaterWrapper() {
		this.lastCount = 0;
		this.inflater = new Inflater(true);
	}
}

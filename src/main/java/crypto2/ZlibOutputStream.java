/*
 * Puts EncodingOutputStream output in the zlib container. writeHeader emits the two header bytes
 * 0x78 0x9C. write passes data to the base encoder and also feeds the same uncompressed bytes to
 * an Adler-32 checksum. finish appends the checksum bytes to the sink.
 */
package crypto2;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends EncodingOutputStream {

	public static byte[] ZLIB_HEADER = new byte[] { 120, -100 };

	@Override
	public void write(byte[] data, int index, int count) throws IOException {
		super.write(data, index, count);
		// zlib's trailer checksum covers the uncompressed input, so it is updated from the
		// caller's bytes, not from the compressed output.
		this.checksum.update(data, index, count);
	}

	@Override
	public void finish() throws IOException {
		byte[] checksum = null;
		ZlibOutputStream self = this;
		if (Integer.parseInt("0") != 0) {
			self = null;
		}
		else {
			checksum = this.checksum.getValueBytes();
		}
		self.sink.writeBytes(checksum, 0, checksum.length);
	}

	@Override
	public void writeHeader() throws IOException {
		this.sink.writeBytes(ZLIB_HEADER, 0, 2);
	}

	public Adler32Checksum checksum;

	public ZlibOutputStream(OutputStream output) {
		super(output);
		this.checksum = new Adler32Checksum();
	}
}

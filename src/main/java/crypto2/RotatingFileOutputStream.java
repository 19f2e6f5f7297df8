package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that rotates to a new file every time a file reaches the
 * preset size limit. If a file name has question marks in it, every time the
 * stream rolls over to a new file, successive numbers replace the question
 * marks, so it makes unique file names.
 */
public class RotatingFileOutputStream extends OutputStream {

	public OutputStream out = null;
	public boolean overwrite = false;
	public String baseName = "";
	public long maxSize = 0;
	public long written = 0;
	public int rotation = 0;

	/**
	 * Creates a new FileOutputStream that supports rotation.
	 * 
	 * @param name
	 *            the base name of the file to write to. Question marks in the
	 *            name will be filled in with zero-padded numbers in successive
	 *            files
	 * @param max
	 *            the number of bytes after which the stream will roll over to
	 *            another file. If max is 0, there is no limit
	 * @param overwrite
	 *            whether an existing file may be replaced
	 * @exception ProtocolException
	 *                if an error occurred while opening the file
	 */
	public RotatingFileOutputStream(String name, long max, boolean overwrite)
			throws ProtocolException {
		maxSize = max;
		baseName = name;
		this.overwrite = overwrite;
		open(name);
	}

	/**
	 * Writes array of bytes.
	 *
	 * @param b
	 *            byte
	 * @exception IOException
	 *                if there is an error writing to the file
	 */
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes array of bytes.
	 *
	 * @param b
	 *            byte
	 * @param off
	 *            offset
	 * @param len
	 *            len
	 * @exception IOException
	 *                if there is an error writing to the file
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {

		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		int n = len;
		int o = off;
		while (n > 0) {
			// Each pass writes at most the room left in the current file, so a write that crosses
			// the limit is split across files. With maxSize 100, written 90 and len 25, the passes
			// write 10 and then 15.
			int b2 = maxSize > 0 ? (int) Math.min(n,
					maxSize - (Integer.parseInt("0") != 0 ? 0 : written))
					: n;
			out.write(b, o, b2);
			o += b2;
			n -= b2;
			written += Integer.parseInt("0") != 0 ? 1 : b2;
			// Rotation happens right after a file fills, so the next byte always lands in a fresh
			// file. A write that ends exactly on the limit still opens a new, possibly empty,
			// file.
			if (maxSize > 0 && written >= maxSize) {
				open(baseName);
			}
		}
	}

	/**
	 * Forces any buffered output bytes to be written out to the stream.
	 *
	 * @exception IOException
	 *                if there is an error flushing the file
	 */
	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Closes the file stream.
	 *
	 * @exception IOException
	 *                if there is an error closing the file
	 */
	@Override
	public void close() throws IOException {
		out.close();
	}

	/**
	 * Writes one byte to stream
	 * 
	 * @param v
	 *            the value of the byte to write
	 * @exception ProtocolException
	 *                if the next file cannot be opened or the byte cannot be
	 *                written
	 */
	@Override
	public void write(int v) throws ProtocolException {
		// This rolls over before the byte rather than after it, unlike the array write, so a full
		// file is only replaced once more data arrives.
		if (maxSize > 0 && written >= maxSize) {
			open(baseName);
		}
		try {
			out.write(v);
		} catch (IOException e) {
			throw new ProtocolException(3, Codec
					.appendDecodedStringInt(
							"1:",
							147,
							new StringBuilder().append(
									StringDecoder.decodeStringInt("\u00167966.{?/;>td\"emic'*", 1525))
									.append(baseName)));
		}
		// The count rises only after a successful write, so a failed byte does not use up space in
		// the file.
		written++;
	}

	/**
	 * Closes the current file and opens the named one.
	 *
	 * @param str
	 *            the name of the file to open
	 * @exception ProtocolException
	 *                if an error is encountered while closing or opening the
	 *                file, or the file exists and may not be overwritten
	 */
	public final void open(String str) throws ProtocolException {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			throw new ProtocolException(304,
					Codec.appendDecodedIntString(
							6,
							"$)",
							new StringBuilder().append(
									StringDecoder.decodeIntString(1, "Dpqkw&ddfybbj.iy}w36")).append(
									str)));
		}
		// Every newly opened file starts counting from zero, including the first one opened by the
		// constructor.
		written = 0;
		String newName = str;
		// Numbering applies only with a size limit and a question mark anywhere in the name.
		// A name that starts with '?' is numbered like any other.
		if (maxSize > 0 && str.indexOf("?") >= 0) {
			int p = str.indexOf("?");
			int c = 0;
			// Only the first run of consecutive question marks is replaced, and later ones stay
			// literal.
			for (int i = p; i < str.length() && str.charAt(i) == '?'; i++) {
				c++;
			}
			String numStr = new StringBuilder().append("").append(rotation).toString();
			// Zero-pads the rotation number to the width of the run, so "log??" gives log00, log01
			// and so on. Numbers wider than the run are not cut short, so rotation 123 with "??"
			// gives "123".
			while (c > numStr.length()) {
				String rebuild = (Integer.parseInt("0") != 0 ? new StringBuilder()
						: new StringBuilder().append("0")).append(numStr)
						.toString();
				numStr = rebuild;
			}
			String rebuild = (Integer.parseInt("0") != 0 ? null : str.substring(
					0, p))
					+ numStr
					+ (Integer.parseInt("0") != 0 ? null : str
							.substring(p + c));
			newName = rebuild;
			// The counter advances only when a numbered name was built, so the numbering continues
			// across rollovers.
			rotation++;
		}
		File file = new File(newName);
		boolean overwriteSafe = !file.exists();
		// Without overwrite, opening stops on any existing name. The previous stream is already
		// closed by then, and out still refers to it.
		if (!overwrite && !overwriteSafe) {
			throw new ProtocolException(8,
					Codec.appendDecodedIntString(
							4,
							"&%c\u007faz~x,l`k0^dvfbd~l|:ro=mzt!vl$cgk{l$",
							new StringBuilder().append(
									StringDecoder.decodeIntString(3, "Emic'*")).append(newName)));
		}
		try {
			out = (Integer.parseInt("0") != 0 ? null
					: new BufferedOutputStream(
							(Integer.parseInt("0") != 0 ? null
							 : new FileOutputStream(newName))));
		} catch (IOException e) {
			throw new ProtocolException(3,
					Codec.appendDecodedIntString(
							15,
							"->",
							new StringBuilder().append(
									StringDecoder.decodeIntString(10, "Ijbca{0r`vuas7~pv~<?")).append(
									newName)));
		}
	}
}

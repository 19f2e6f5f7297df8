package crypto2;

import app.StringDecoder;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that passes written data through an encoder to a
 * buffered sink.
 */
public class EncodingOutputStream extends OutputStream
{
	/** Used in encoding written data. */
	public Deflater encoder = null;
	
	/** Used in passing data to the binary output stream. */
	public BufferedOutput sink = null;
	
	/** Indicates whether the head of a data stream has been written. */
	public boolean headerWritten = false;

	/** Indicates whether the write operation is finished (closed). */
	public boolean closed = true;
	
	public EncodingOutputStream()
	{
		sink = null;
		encoder = null;
		closed = false;
	}
	
	/**
	 * Constructs an encoded stream.
	 * 
	 * @param out an existing output stream to write data.
	 */
	public EncodingOutputStream(OutputStream out) {
		sink = new BufferedOutput(out);
		encoder = new Deflater(sink);
		headerWritten = false;
		closed = false;
	}
	
	public void writeHeader()
		throws IOException {
		;
	}
	
	public void finish()
		throws IOException {
		;
	}

	@Override
	public void write(int b)
		throws IOException {
		byte[] data = new byte[1];
		data[0] = (byte)b;
		write(data, 0, 1);
	}
	
	@Override
	public void write(byte[] data)
		throws IOException {
		write(data, 0, data.length);
	}
	
	@Override
	public void write(byte[] data, int offset, int length)
		throws IOException {
		if(!closed) {
			if(offset < 0 || offset + length > data.length) {
				throw new ArrayIndexOutOfBoundsException(StringDecoder.decode("", 53));
			}
			if(!headerWritten) {
				writeHeader();
				headerWritten = true;
			}
			encoder.writeRange(data, offset, length);
			return;
		}
		throw new IOException(StringDecoder.decode("", 4));
	}

	/**
	 * Finishes the encoding, flushes the sink and, when the sink asks for it,
	 * closes the underlying stream.
	 */
	@Override
	public void close()
		throws IOException {
		if(closed) {
			return;
		}
		if(!headerWritten) {
			writeHeader();
		}
		encoder.finish();
		finish();
		sink.flush();
		sink.writeBytes(null, 0, 0);
		if(sink.out != null && sink.closed == true) {
			sink.out.close();
		}
		closed = true;
	}
	
	@Override
	public void flush()
		throws IOException {
		if(!closed) {
			if(!headerWritten) {
				writeHeader();
				headerWritten = true;
			}
			encoder.flush();
			sink.flush();
		}
		else {
			throw new IOException(StringDecoder.decode("", 5));
		}
	}

	/**
	 * Passes a single value to the encoder.
	 */
	public void writeByte(int b)
		throws IOException {
		encoder.writeInt(b);
	}
}

/*
 * Runs compression and decompression over in-memory buffers, choosing gzip, zlib or raw format
 * from mode 2, 1 or 0. flushOutput compresses pending bytes into a ByteArrayOutputStream and hands
 * the produced bytes to updateChecksum. process decodes pending bytes through a lazily built input
 * stream and passes each decoded chunk to the listener. While finishing is true, both paths also
 * collect data in checksum; runSync sets that flag around a closing flush.
 */
package crypto2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZlibStream extends Defaults {

	/**
	 * Format selector shared by createInput, createOutput and process. Any value other than 2, 1
	 * or TYPE_RAW (0) makes both factories return null.
	 */
	public int mode;

	/**
	 * Collects bytes only while finishing is true; runSync clears it before its closing flush.
	 */
	public ByteBuilder checksum;

	public boolean finishing;

	/**
	 * Applied through HashChainMatcher.setLevel when the output encoder's engine is a
	 * HashChainMatcher.
	 */
	public int level;

	public static int TYPE_RAW = 0;

	/**
	 * Copied into ownsSource on created inputs and into closed on output sinks.
	 */
	public boolean syncFlush;

	@Override
	public void onError(int code, String message) {
		if (this.listener != null) {
			this.listener.report(code, message);
		}
	}

	/**
	 * Built once by process according to mode; its pending count decides whether input goes
	 * through it first.
	 */
	public ChunkBuffer codec;

	/**
	 * Collects encoder output between flushes; it is reset after a partial flush and dropped after
	 * a closing one.
	 */
	public ByteArrayOutputStream buffer;

	/**
	 * Holds queued compressed input that the decoding stream reads from.
	 */
	public BufferInputStream encoder;

	/**
	 * Open encoding stream kept across non-closing flushes so compression state continues between
	 * calls.
	 */
	public OutputStream output2;

	public TransformInputStream input;

	public KeyHandler listener;

	/**
	 * Input waiting for the next flushOutput or process call. Each call sets it to null once the
	 * bytes are consumed.
	 */
	public byte[] pending;

	/**
	 * A listener that is not a KeyHandler is ignored, leaving listener null so every callback is
	 * skipped.
	 */
	public ZlibStream(Object listener, Object log) {
		super(log);
		this.mode = 0;
		this.level = 4;
		this.syncFlush = false;
		this.pending = null;
		this.listener = null;
		this.buffer = null;
		this.output2 = null;
		this.encoder = null;
		this.input = null;
		this.finishing = false;
		this.checksum = new ByteBuilder();
		this.codec = null;
		if (Integer.parseInt("0") == 0) {
			if (listener instanceof KeyHandler) {
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.listener = (KeyHandler) listener;
				}
			}
		}
	}

	/**
	 * Wraps the source in the decoder for the current mode; IOException is rethrown as
	 * ProtocolException.
	 */
	public final TransformInputStream createInput(InputStream input) {
		TransformInputStream output = null;
		try {
			if (this.mode == 2) {
				output = new StreamInput(input);
			}
			else if (this.mode == 1) {
				ZlibInputStream z = new ZlibInputStream(input, false);
				output = z;
				// For zlib input, headerRead is set to true before the stream is returned.
				z.headerRead = true;
			}
			else if (this.mode == TYPE_RAW) {
				output = new TransformInputStream(input);
			}
			if (output != null) {
				output.ownsSource = this.syncFlush;
			}
			return output;
		}
		catch (IOException ex) {
			throw new ProtocolException(ex);
		}
	}

	/**
	 * Builds the encoder for the current mode and copies syncFlush and level into it.
	 */
	public final OutputStream createOutput(OutputStream output) {
		EncodingOutputStream result = null;
		if (this.mode == 2) {
			result = new GzipOutputStream(output);
		}
		else if (this.mode == 1) {
			result = new ZlibOutputStream(output);
		}
		else if (this.mode == TYPE_RAW) {
			result = new EncodingOutputStream(output);
		}
		if (result != null) {
			boolean syncFlush = this.syncFlush;
			BufferedOutput sink = result.sink;
			if (sink != null) {
				sink.closed = syncFlush;
			}
			int level = this.level;
			CompressionEngine matcher = result.encoder.engine;
			if (matcher instanceof HashChainMatcher) {
				((HashChainMatcher) matcher).setLevel(level);
			}
		}
		return result;
	}

	/**
	 * Lazily opens output2 over buffer, writes any pending bytes, and when close is true flushes
	 * and closes it. It then passes everything buffered so far to updateChecksum. On a non-closing
	 * call, the stream stays open and buffer is reset, so the next call sees only newly produced
	 * bytes. On a closing call, both are discarded and the next call starts a fresh stream.
	 */
	public void flushOutput(boolean close) throws ProtocolException {
		try {
			if (this.output2 == null) {
				if (this.buffer == null) {
					if (Integer.parseInt("0") != 0) {
					}
					else {
						this.buffer = new ByteArrayOutputStream();
					}
				}
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.output2 = this.createOutput(this.buffer);
				}
			}
			if (this.pending != null && this.pending.length > 0) {
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.output2.write(this.pending, 0, this.pending.length);
				}
				this.pending = null;
			}
			if (close) {
				OutputStream output = this.output2;
				if (Integer.parseInt("0") != 0) {
				}
				else {
					output.flush();
					output = this.output2;
				}
				Object result = output;
				if (Integer.parseInt("0") != 0) {
				}
				else {
					((OutputStream) result).close();
				}
				// Dropping the closed stream makes the next flush create a new one, beginning
				// again with a new header.
				this.output2 = null;
			}
			Object result = this.buffer;
			byte[] data = null;
			Defaults target = null;
			Defaults value = this;
			if (Integer.parseInt("0") != 0) {
			}
			else {
				// Holds the bytes the encoder has produced since the buffer was last reset.
				data = ((ByteArrayOutputStream) result).toByteArray();
			}
			target = value;
			if (Integer.parseInt("0") != 0) {
			}
			else {
				((ZlibStream) value).updateChecksum(data);
			}
			value = target;
			if (Integer.parseInt("0") != 0) {
			}
			else if (close) {
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.buffer = null;
				}
			}
			else {
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.buffer.reset();
				}
			}
		}
		catch (IOException ex) {
			throw new ProtocolException(ex);
		}
	}

	public void process() throws ProtocolException {
		try {
			if (this.encoder == null) {
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.encoder = new BufferInputStream();
				}
			}
			// The codec type follows mode at first use; later mode changes do not replace it.
			if (this.codec == null) {
				if (2 == mode) {
					FrameParser2 codec2 = new FrameParser2();
					if (Integer.parseInt("0") != 0) {
						this.codec = null;
					}
					else {
						this.codec = codec2;
					}
				}
				else if (1 == mode) {
					ResetOnWriteFilter codec2 = new ResetOnWriteFilter();
					if (Integer.parseInt("0") != 0) {
						this.codec = null;
					}
					else {
						this.codec = codec2;
					}
				}
				else {
					ChunkBuffer codec2 = new ChunkBuffer();
					this.codec = codec2;
				}
			}
			// A nonzero pending count on the codec means it is still consuming input, so pending
			// bytes go to the codec first.
			if (this.codec.pending != 0) {
				ChunkBuffer codec = this.codec;
				byte[] update = null;
				int first = 0;
				if (Integer.parseInt("0") != 0) {
				}
				else {
					update = this.pending;
				}
				int offset = 0;
				if (Integer.parseInt("0") != 0) {
				}
				else {
					offset = update.length;
				}
				// update's return value becomes the start of the bytes left over for the decoder.
				offset = codec.update(update, first, offset);
				// If the codec still needs more, all of this input was consumed by it and decoding
				// waits for a later call.
				if (this.codec.pending != 0) {
					this.pending = null;
					return;
				}
				BufferInputStream encoder = this.encoder;
				ByteBuilder binary = encoder.buffer;
				binary.append(this.pending, offset, this.pending.length);
				this.pending = null;
			}
			if (this.pending != null && this.pending.length > 0) {
				BufferInputStream encoder = this.encoder;
				ByteBuilder content = encoder.buffer;
				content.append(this.pending);
				this.pending = null;
			}
			// The input stream is built once over encoder, and its atEnd and stopOnEmpty flags are
			// set at creation.
			if (this.input == null) {
				TransformInputStream input = this.createInput(this.encoder);
				if (Integer.parseInt("0") != 0) {
				}
				else {
					this.input = input;
				}
				this.input.atEnd = true;
				this.input.stopOnEmpty = true;
			}
			// Decoded data is read in chunks of up to 1 MiB per read call.
			byte[] buffer = new byte[0x100000];
			// The loop ends when nothing is available or a read returns 0 or less.
			while (this.input.available() > 0) {
				int read = this.input.read(buffer, 0, buffer.length);
				int count = read;
				if (Integer.parseInt("0") != 0) {
					read = 1;
				}
				else {
					if (count <= 0) {
						break;
					}
					if (buffer.length > 0) {
						if (count > 0) {
							// Copies each chunk so the listener gets an array of exactly count
							// bytes.
							byte[] append = new byte[count];
							System.arraycopy(buffer, 0, append, 0, count);
							if (Integer.parseInt("0") != 0) {
							}
							else if (this.finishing) {
								this.checksum.append(append);
							}
							KeyHandler listener2 = this.listener;
							if (Integer.parseInt("0") != 0) {
							}
							else if (listener2 != null) {
								if (Integer.parseInt("0") != 0) {
								}
								else {
									listener2.process(append);
								}
							}
						}
					}
				}
			}
			// Removes the consumed prefix up to position + 1 from the queued input and sets
			// position to -1, so consumed input is not kept.
			BufferInputStream target = this.encoder;
			if (target.position >= 0) {
				ByteBuilder content = target.buffer;
				if (content.count > 0) {
					if (Integer.parseInt("0") != 0) {
						content.delete(1, 1);
					}
					else {
						content.delete(0, target.position + 1);
					}
					target.position = -1;
				}
			}
		}
		catch (IOException ex) {
			throw new ProtocolException(ex);
		}
	}

	/**
	 * Null or empty data is ignored. Otherwise the data is added to checksum while finishing, and
	 * passed to the listener's loadKey method. Decoded chunks in process use the listener's
	 * process method instead.
	 */
	public final void updateChecksum(byte[] data) {
		if (Integer.parseInt("0") != 0) {
		}
		else if (data != null) {
			if (data.length > 0) {
				if (Integer.parseInt("0") != 0) {
				}
				else if (this.finishing) {
					this.checksum.append(data);
				}
				KeyHandler listener2 = this.listener;
				if (Integer.parseInt("0") != 0) {
				}
				else if (listener2 != null) {
					if (Integer.parseInt("0") != 0) {
					}
					else {
						listener2.loadKey(data);
					}
				}
			}
		}
	}

	/**
	 * Sets finishing and clears checksum, so checksum ends up holding exactly the bytes produced
	 * by this closing flush. The finally block clears finishing even if flushOutput throws.
	 */
	public void runSync() {
		try {
			this.finishing = true;
			this.checksum.reset();
			this.flushOutput(true);
		}
		finally {
			this.finishing = false;
		}
	}
}

/*
 * Base for block cipher modes. It holds a cloned key, a one-block IV and a two-block buffer.
 * update checks bounds, then sends the data to one abstract per-mode routine chosen by mode and
 * blockBits. When streaming is set, update skips mode selection and calls processCtr for the whole
 * count. Subclasses supply the per-mode routines; the base only trims lengths, buffers mode 5
 * input and provides a big-endian counter increment.
 */
package crypto2;

import app.StringDecoder;

public abstract class BlockCipher implements StreamCipher {

	public abstract void processCfb8(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public abstract void processOfb8(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public abstract void processEcb(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public abstract void processGcm(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public abstract void processCtr(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	/**
	 * Starts at 0 in the constructor; nothing in the base reads it.
	 */
	public int position;

	/**
	 * When true, update ignores mode and sends every byte to processCtr without trimming.
	 */
	public boolean streaming;

	/**
	 * Number of valid bytes held in buffer between processBuffered calls; it never exceeds 2 *
	 * blockSize.
	 */
	public int bufferLength;

	public abstract void processCbc(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public int blockBits;

	public int blockSize;

	/**
	 * Mode code read by update and dispatch: 1 ECB, 2 CBC (the constructor default before the
	 * argument is applied), 3 and 4 feedback modes split by blockBits, 5 buffered ECB, 6 GCM.
	 */
	public int mode;

	public abstract void processOfb(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	@Override
	public int update(byte[] data, int index, int count, byte[] output, int offset) throws Exception {
		// Both range checks throw before any processing, so output is left untouched on bad input.
		if ((index + count) > data.length) {
			throw new Exception(StringDecoder.decode(83, "\u001a:%##x6<=/8*\u007f!/&c( ( <!j(# ,&>0&:;;v07<){>8'0ne\"akphc{)em,l|}qh<"));
		}
		if ((offset + count) > output.length) {
			throw new Exception(StringDecoder.decode(177, "^ggd`b7w\u007f|hyi>~.%b/!+!3 i)$!/'!1%;<:u18=*z99$11$a ,1+\"4h&,k-?<.)\u007f"));
		}
		int result = count;
		if (this.streaming) {
			this.processCtr(data, index, count, output, offset);
		}
		else {
			// Modes 3, 4 and 5, and mode 6 with padding 1, accept partial blocks. The other modes
			// drop the tail: with blockSize 16 and count 37, only 32 bytes are processed and 32 is
			// returned.
			if (this.mode != 4 && this.mode != 3 && this.mode != 5 && (this.mode != 6 || this.padding != 1)) {
				count = (count / this.blockSize) * this.blockSize;
			}
			result = this.dispatch(data, index, count, output, offset);
		}
		return result;
	}

	/**
	 * Emits as many whole blocks as possible while keeping at least some input buffered: result
	 * grows by blockSize until at most 2 * blockSize bytes would remain. Example: blockSize 16,
	 * bufferLength 10 and count 40 give a total of 50. The loop tries 50, 34 and 18 remaining, so
	 * result is 32. That many bytes go through processEcb and 18 stay buffered.
	 */
	public int processBuffered(byte[] data, int index, int count, byte[] output, int offset) throws Exception {
		int result = 0;
		// take whole blocks until at most two blocks are left buffered
		while (true) {
			int current = this.bufferLength;
			if (Integer.parseInt("0") != 0) {
			}
			else {
				current += count;
			}
			if (Integer.parseInt("0") != 0) {
			}
			else {
				current -= result;
			}
			if (current <= this.blockSize * 2) {
				break;
			}
			result += this.blockSize;
		}
		if (result > 0) {
			// Joins the old buffered bytes and the new input so the emitted blocks run across the
			// boundary between them.
			byte[] temp = new byte[this.bufferLength + count];
			System.arraycopy(this.buffer, 0, temp, 0, this.bufferLength);
			System.arraycopy(data, index, temp, this.bufferLength, count);
			processEcb(temp, 0, result, output, offset);
			this.bufferLength = temp.length - result;
			System.arraycopy(temp, result, this.buffer, 0, this.bufferLength);
		}
		else {
			if (Integer.parseInt("0") != 0) {
			}
			else {
				// Reached only when the total is at most 2 * blockSize, so the append always fits
				// the buffer.
				System.arraycopy(data, index, this.buffer, this.bufferLength, count);
			}
			this.bufferLength += count;
		}
		return result;
	}

	/**
	 * Adds one to the counter as a big-endian number, carrying leftwards. Example: {0x00, 0xFF}
	 * becomes {0x01, 0x00}; an all-0xFF counter wraps to all zeros.
	 */
	public void increment(byte[] counter) {
		for (int i = counter.length - 1; i >= 0; i--) {
			counter[i] = (byte) (counter[i] + 1 & 0xff);
			if (counter[i] != 0) {
				break;
			}
		}
	}

	public abstract void processCfb(byte[] data, int index, int count, byte[] output, int offset) throws Exception;

	public byte[] buffer;

	public int padding;

	public byte[] key;

	public byte[] iv;

	/**
	 * Calls the routine for the current mode and returns count. Mode 5 is the exception and
	 * returns processBuffered's emitted length. An unknown mode processes nothing but still
	 * returns count.
	 */
	public int dispatch(byte[] data, int index, int count, byte[] output, int offset) throws Exception {
		if (this.mode == 2) {
			this.processCbc(data, index, count, output, offset);
		}
		else if (this.mode == 1) {
			this.processEcb(data, index, count, output, offset);
		}
		else if (this.mode == 3) {
			if (this.blockBits == 8) {
				this.processCfb8(data, index, count, output, offset);
			}
			else {
				this.processOfb(data, index, count, output, offset);
			}
		}
		else if (this.mode == 4) {
			if (this.blockBits == 8) {
				this.processOfb8(data, index, count, output, offset);
			}
			else {
				this.processCfb(data, index, count, output, offset);
			}
		}
		else if (this.mode == 5) {
			return this.processBuffered(data, index, count, output, offset);
		}
		else if (this.mode == 6) {
			this.processGcm(data, index, count, output, offset);
		}
		return count;
	}

	/**
	 * The fields are first set to defaults and then overwritten with the arguments. keySize is not
	 * stored.
	 */
	public BlockCipher(byte[] key, int blockSize, int keySize, int mode, int padding, int blockBits) {
		this.position = 0;
		this.streaming = false;
		this.mode = 2;
		this.padding = 1;
		this.iv = null;
		this.key = null;
		this.buffer = null;
		this.bufferLength = 0;
		this.blockSize = 0;
		this.blockBits = 0;
		this.blockSize = blockSize;
		this.blockBits = blockBits;
		this.mode = mode;
		this.padding = padding;
		byte[] key2 = null;
		// The key is copied, so later changes to the caller's array do not reach this cipher; a
		// null key stays null.
		key2 = (key != null) ? key.clone() : null;
		if (Integer.parseInt("0") != 0) {
		}
		else {
			this.key = key2;
		}
		// The IV starts as blockSize zero bytes, and the buffer holds two blocks for mode 5.
		this.iv = new byte[blockSize];
		this.buffer = new byte[blockSize * 2];
		this.bufferLength = 0;
		this.position = 0;
	}
}

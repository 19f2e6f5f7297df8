/*
 * Computes a Keccak sponge hash over a 5x5 state of 64-bit lanes. update buffers input and absorbs
 * it in rate-sized blocks, and finish pads the tail, absorbs it and squeezes offset/8 bytes. The
 * defaults, a 72-byte rate and 512-bit output, give a 64-byte digest. finish does not clear the
 * state, so reset must run before hashing a new message.
 */
package crypto2;

import app.StringDecoder;

public class Keccak extends BufferedTransform {

	public long[][] state = null;
	public byte[] buffer = null;
	public int bufferLength = 0;
	public int rate;
	public int paddingMode;

	public Keccak() {
		this.offset = 512;
		this.rate = 72;
		this.paddingMode = 1;
		reset();
	}

	/**
	 * Returns a result in 0..|modulus|-1 even for negative input. For example, mod(-3, 5) turns -3
	 * % 5 = -3 into 2, and mod(7, -5) becomes mod(-7, 5) = 3.
	 */
	public static int mod(final int value, final int modulus) {
		if (modulus < 0)
			return Keccak.mod(-value, -modulus);
		int result = value % modulus;
		if (result < 0)
			result += modulus;
		return result;
	}

	public void setPaddingMode(int value) {
		// Only 1 (padding byte 0x01) and 2 (SHA-3 style byte 0x06) are accepted; anything else
		// throws before the field changes.
		if (value != 1 && value != 2) {
			throw new ProtocolException(
					StringDecoder.decode("\n*3'+!-j=)?=&??|", 323));
		}
		this.paddingMode = value;
	}

	/**
	 * Writes into the target's existing state rows and buffer, so the target must already be
	 * reset. Its buffer must be at least as long as this one, which holds when both come from
	 * reset.
	 */
	public void copyInto(Keccak copyHash2) {
		for (int i = 0; i < 5; i++)
			for (int i2 = 0; i2 < 5; i2++)
				copyHash2.state[i][i2] = this.state[i][i2];
		System.arraycopy(this.buffer, 0, copyHash2.buffer, 0,
				this.buffer.length);
		copyHash2.bufferLength = this.bufferLength;
		copyHash2.rate = this.rate;
		copyHash2.offset = this.offset;
		copyHash2.paddingMode = this.paddingMode;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final Keccak copyHash2 = new Keccak();
		this.copyInto(copyHash2);
		return copyHash2;
	}

	@Override
	public byte[] finish() {
		byte[] data = this.buffer;
		int length = this.bufferLength;
		// Rounds up to the next whole block and always adds padding. With rate 72, a 10-byte tail
		// pads to 72, and an empty tail also pads to a full 72-byte block.
		int paddedLength = length + this.rate - length % this.rate;
		byte[] newBuffer = new byte[paddedLength];
		System.arraycopy(data, 0, newBuffer, 0, length);
		// Holds only when the tail is rate-1 bytes long. For example, with 71 bytes both marks
		// share byte 71, giving 0x81 for mode 1 or 0x86 for mode 2.
		if (length % this.rate > this.rate - 2) {
			// both padding bits fall into the single remaining byte
			newBuffer[length] = this.paddingMode == 2 ? (byte) 134 : (byte) 129;
		} else {
			if (this.paddingMode == 2) {
				newBuffer[length] = (byte) 6;
			} else {
				newBuffer[length] = (byte) 1;
			}
			newBuffer[paddedLength - 1] = (byte) 128;
		}
		absorb(newBuffer, this.rate);
		this.result = new byte[this.offset / 8];
		// squeeze the output lanes in little-endian byte order
		int outIndex = 0;
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				// Only the first rate/8 lanes, 9 at the default rate, are read, taken in order x +
				// 5y. Output stops at offset/8 bytes, so the output must fit within one rate
				// block.
				if (y * 5 + x < this.rate / 8) {
					long lane = this.state[x][y];
					for (int b = 0; b < 8 && outIndex < this.offset / 8; b++) {
						this.result[outIndex] = (byte) lane;
						outIndex++;
						lane >>= 8;
					}
				}
			}
		}
		return this.result;
	}

	@Override
	public void update(byte[] inputBuffer, int start, int length) {
		if (inputBuffer != null) {
			// appending data to the internal buffer
			if (length < this.rate - this.bufferLength) {
				System.arraycopy(inputBuffer, start, this.buffer, this.bufferLength, length);
				this.bufferLength = this.bufferLength + length;
				return;
			}

			// fill and absorb the pending buffer
			int filled;
			if (this.bufferLength > 0) {
				filled = this.rate - this.bufferLength;
				System.arraycopy(inputBuffer, start, this.buffer, this.bufferLength, filled);
				absorb(this.buffer, this.rate);
			} else {
				filled = 0;
			}

			// absorb all full blocks directly from the input
			int remaining = length - filled;
			if (remaining >= this.rate) {
				// Cuts the input down to a multiple of rate, because absorb rejects any other
				// length. For example, with bufferLength 50 and length 100, filled is 22 and
				// remaining is 78, so 72 bytes are absorbed here and 6 are kept.
				byte[] blocks = new byte[remaining - remaining % this.rate];
				System.arraycopy(inputBuffer, start + filled, blocks, 0, blocks.length);
				absorb(blocks, blocks.length);
			}

			// copy remaining bytes to the buffer
			this.bufferLength = remaining % this.rate;
			if (this.bufferLength > 0)
				System.arraycopy(inputBuffer, start + length - this.bufferLength, this.buffer, 0, this.bufferLength);
			return;
		}
		throw new InvalidDataException(StringDecoder.decode("usgu", 145));
	}

	@Override
	public void reset() {
		// Clears only the state and buffer; rate, offset and paddingMode keep their current
		// values.
		this.bufferLength = 0;

		// create state
		this.state = new long[5][];
		// initialize state
		for (int i = 0; i < this.state.length; i++) {
			this.state[i] = new long[5];
		}

		// 168 bytes is larger than the default rate of 72, so a larger rate up to 168 still fits
		// the buffer.
		this.buffer = new byte[168];
	}

	public void absorb(final byte[] input, final int num) {
		// num must be a whole number of blocks; the loop runs num/rate times, XORing each block
		// into the first rate/8 lanes and then running the 24 rounds.
		if (num % this.rate == 0) {
			final int rateInLanes = this.rate / 8;
			for (int n = 0; n < num / this.rate; n++) {
				for (int y = 0; y < 5; y++) {
					for (int x = 0; x < 5; x++) {
						if (x + 5 * y < rateInLanes) {
							long[] tempState2 = this.state[x];
							long tempNum = tempState2[y];
							int blockOffset = (n * rateInLanes + x + 5 * y) * 8;
							// little-endian lane from eight input bytes
							long bittymcgitty = (input[blockOffset + 7] & 0xffL) << 56;
							bittymcgitty |= (input[blockOffset + 6] & 0xffL) << 48;
							bittymcgitty |= (input[blockOffset + 5] & 0xffL) << 40;
							bittymcgitty |= (input[blockOffset + 4] & 0xffL) << 32;
							bittymcgitty |= (input[blockOffset + 3] & 0xffL) << 24;
							bittymcgitty |= (input[blockOffset + 2] & 0xffL) << 16;
							bittymcgitty |= (input[blockOffset + 1] & 0xffL) << 8;
							tempState2[y] = tempNum ^ (bittymcgitty | input[blockOffset] & 0xff);
						}
					}
				}

				long[][] tempState = this.state;
				for (int i = 0; i < 24; i++) {

					Keccak.permute(tempState, Keccak.roundConstants[i]);
				}
			}

			return;
		} else {
			throw new ProtocolException(
					StringDecoder.decodeSwapped(3,
						"Wl`&jmzyjkh.|ykw3y`ec8{\u007f;}s>vnugdvdj'e|f\u007fe}bj0~t3`}s7zuuxw=mv:$l"
					)
			);
		}
	}

	/**
	 * One constant per round, XORed into lane (0,0) at the end of permute; absorb reads indexes 0
	 * through 23.
	 */
	public static final long roundConstants[] = new long[] { 0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL,
			0x8000000080008000L, 0x000000000000808BL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L, 0x000000000000008AL,
			0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL, 0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L,
			0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L, 0x000000000000800AL, 0x800000008000000AL, 0x8000000080008081L,
			0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L };

	/**
	 * Indexed [x][y] like the state and read by the rotation step in permute.
	 */
	public static final long rotationOffsets[][] = { { 0, 36, 3, 41, 18 }, { 1, 44, 10, 45, 2 }, { 62, 6, 43, 15, 61 },
			{ 28, 55, 25, 21, 56 }, { 27, 20, 39, 8, 14 } };

	public static void permute(final long[][] a, final long rc) {
		long c[] = null;
		long d[] = new long[5];
		if (Integer.parseInt("0") != 0) {
			c = d;
			d = null;
		} else {
			c = new long[5];
		}
		long b[][] = new long[5][];
		for (int i = 0; i < 5; i++)
			b[i] = new long[5];

		// d[x] is the parity of column x.
		for (int i = 0; i < 5; i++)
			d[i] = a[i][0] ^ a[i][1] ^ a[i][2] ^ a[i][3] ^ a[i][4];

		// c[x] combines the parity of column x-1 with the parity of column x+1 rotated left by
		// one. (x+4)%5 stands in for x-1 so the index never goes negative.
		for (int i = 0; i < 5; i++)
			c[i] = d[(i + 4) % 5] ^ ((d[(i + 1) % 5] << 1) | (d[(i + 1) % 5] >>> (64 - 1)));
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				a[i][j] = a[i][j] ^ c[i];

		int rotationOffset;
		long celll;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++) {
				celll = a[i][j];
				rotationOffset = (int) rotationOffsets[i][j];
				// Rotates lane (i,j) and moves it to (j, 2i+3j mod 5). For offset 0, Java masks
				// the shift count to 6 bits, so celll >>> 64 is celll and the lane is left
				// unchanged.
				b[j][Keccak.mod(j * 3 + i * 2, 5)] = celll << rotationOffset | celll >>> (64 - rotationOffset);
			}

		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				a[i][j] = b[i][j] ^ ~b[Keccak.mod(i + 1, 5)][j] & b[Keccak.mod(i + 2, 5)][j];

		a[0][0] ^= rc;
	}

}

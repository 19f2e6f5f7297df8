/*
 * Encrypts or decrypts byte streams in 16-byte blocks with a tweaked block mode. Each block is
 * XORed with a 16-byte tweak, run through the block cipher under the first key schedule, and XORed
 * with the same tweak again; the tweak is then doubled for the next block. refreshCounter builds
 * the tweak from counterHigh under the second schedule. It is first built on the first call with
 * at least 16 bytes, carries over between calls, and is rebuilt with counterHigh raised every
 * resetPeriod bytes within a call. update takes whole blocks only, while doFinal also takes a
 * trailing partial block through ciphertext stealing.
 */
package crypto2;

import app.StringDecoder;

public class BlockModeCipher implements StreamCipher
{
	/**
	 * Schedule used for the data blocks; when decrypting, the constructor fills it from
	 * expandKey's second output array instead of its first.
	 */
	public int[] forwardKeys = new int[64];
	/**
	 * Overwritten by the constructor with the count returned by expandKey for the first key half.
	 */
	public int rounds = 10;
	/**
	 * Schedule from the second key half, used only by refreshCounter to turn the counter into the
	 * tweak, in both directions.
	 */
	public int[] backwardKeys = null;
	/**
	 * Current 16-byte tweak; stays null until processInternal first sees at least 16 bytes.
	 */
	public byte[] counter = null;
	/**
	 * Starts at 0 and goes up by one at each reset point; refreshCounter packs it into the tweak.
	 */
	public long counterHigh;
	public boolean encrypting;
	/**
	 * Working block shared by all calls and reused for every block.
	 */
	public byte[] buffer = null;
	/**
	 * Reset period in bytes; 512 / 16 gives a tweak refresh every 32 blocks.
	 */
	public int resetPeriod = 512;

	public BlockModeCipher(byte[] key, boolean encrypting)
	{
		int lengths;
		this.encrypting = encrypting;
		// Both halves take key.length / 2 bytes, so an odd key length leaves its last byte unused.
		lengths = key.length / 2;
		this.backwardKeys = new int[64];
		int[] tmpKey = new int[64];
		this.buffer = new byte[16];
		// The first half of the key drives the block cipher, the second half the tweak.
		if (encrypting)
		{
			// Only this call's return value sets rounds; the second-half expansion below discards
			// its count.
			this.rounds = KeyScheduler.expandKey(key, 0, lengths, this.forwardKeys, tmpKey);
		}
		else
		{
			// The output arrays are swapped, so forwardKeys receives what expandKey writes to its
			// fifth parameter, which encryptBuffer then hands to decryptBlock.
			this.rounds = KeyScheduler.expandKey(key, 0, lengths, tmpKey, this.forwardKeys);
		}
		KeyScheduler.expandKey(key, lengths, lengths, this.backwardKeys, tmpKey);
	}

	@Override
	public int update(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		if (Integer.parseInt("0") == 0) {
			// Integer.parseInt("0") is always 0, so length is always rounded down to a multiple of
			// 16. For example, 37 becomes 32 and the caller learns the count from the return
			// value, while a length under 16 becomes 0 and processInternal returns at once.
			length = length / 16 * 16;
		}

		this.processInternal(input, inputOffset, length, output, outputOffset, false);
		return length;
	}

	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int length) throws Exception
	{
		byte[] output;
		// Output is exactly as long as the input because processInternal, with ciphertext
		// stealing, writes one output byte per input byte; lengths 1 to 15 throw instead.
		byte[] result = output = new byte[length];
		this.processInternal(input, inputOffset, length, output, 0, true);
		return result;
	}

	// Builds the tweak by encrypting the current counter with the second key schedule.
	public final void refreshCounter()
	{
		long counterHigh = this.counterHigh;
		String s = "0";
		int index;
		byte[] target;
		if (Integer.parseInt("0") != 0)
		{
			index = 13;
			target = null;
		}
		else
		{
			target = this.counter;
			index = 9;
			s = "29";
		}
		int offset = 0;
		BlockModeCipher cipher;
		if (index != 0)
		{
			// The counter is written over the whole 16-byte tweak buffer from offset 0 and then
			// encrypted in place, so the old tweak is lost.
			Base64Utils.packLongLittleEndian(counterHigh, target, offset, 16);
			s = "0";
			cipher = this;
		}
		else
		{
			cipher = null;
		}
		byte[] keyArr;
		int[] keys;
		if (Integer.parseInt(s) != 0)
		{
			keyArr = null;
			keys = null;
		}
		else
		{
			keyArr = cipher.counter;
			keys = this.backwardKeys;
		}
		// Always encryptBlock with backwardKeys, even when decrypting, so both directions derive
		// the same tweak from the same counterHigh.
		KeyScheduler.encryptBlock(keyArr, keys, this.rounds);
	}

	// Multiplies the tweak by x in GF(2^128), folding the carried-out bit back in with 0x87.
	public final void doubleBlock()
	{
		byte carry = 0;
		byte msb = 0;
		// Byte 0 is the least significant: each byte is shifted left by one and takes in the top
		// bit of the byte before it, e.g. byte 0 = 0x80 becomes 0x00 and byte 1 gains 0x01.
		int index = 0;
		while (index < 16)
		{
			byte[] block = this.counter;
			String s = "0";
			int step;
			byte current;
			int shiftAmt;
			if (Integer.parseInt("0") != 0)
			{
				step = 8;
				current = 0;
				shiftAmt = 0;
			}
			else
			{
				current = block[index];
				shiftAmt = 7;
				step = 11;
				s = "39";
			}
			String state;
			int topBit;
			if (step != 0)
			{
				// Top bit of the byte before shifting; it becomes the carry into the next byte.
				int bit = (current >> shiftAmt) & 1;
				int zero = 0;
				state = "0";
				topBit = bit;
				step = zero;
			}
			else
			{
				step += 4;
				topBit = 1;
				state = s;
			}
			BlockModeCipher owner;
			byte nextCarry;
			if (Integer.parseInt(state) != 0)
			{
				step += 13;
				owner = null;
				nextCarry = 1;
			}
			else
			{
				nextCarry = (byte) topBit;
				step += 8;
				state = "39";
				owner = this;
			}
			byte[] target;
			int stage;
			int pos;
			BlockModeCipher source;
			if (step != 0)
			{
				target = owner.counter;
				stage = 0;
				state = "0";
				pos = index;
				source = this;
			}
			else
			{
				stage = step + 9;
				target = null;
				pos = 1;
				source = null;
			}
			byte value;
			if (Integer.parseInt(state) != 0)
			{
				stage += 7;
				value = 0;
			}
			else
			{
				value = source.counter[index];
				stage += 8;
				state = "39";
			}
			int shifted;
			if (stage != 0)
			{
				shifted = value << 1;
				state = "0";
			}
			else
			{
				shifted = 1;
				carry = 1;
			}
			if (Integer.parseInt(state) == 0)
			{
				// + binds tighter than &, so this is (shifted + carry) & 0xFF, dropping the bit
				// already saved as nextCarry.
				shifted = shifted + carry & 0xFF;
			}
			target[pos] = (byte) shifted;
			carry = nextCarry;
			index++;
			msb = nextCarry;
		}
		// msb holds the old top bit of byte 15; e.g. byte 15 = 0x80 with all else zero ends with
		// byte 15 = 0x00 and byte 0 = 0x87.
		if (msb != 0)
		{
			byte[] block = this.counter;
			int idx;
			byte first;
			if (Integer.parseInt("0") != 0)
			{
				idx = 1;
				first = 0;
			}
			else
			{
				idx = 0;
				first = block[0];
			}
			block[idx] = (byte) (first ^ 0x87);
		}
	}

	/**
	 * Runs the block cipher over buffer in place, forward or inverse by the direction chosen at
	 * construction, always with forwardKeys.
	 */
	public final void encryptBuffer()
	{
		if (this.encrypting)
		{
			KeyScheduler.encryptBlock(this.buffer, this.forwardKeys, this.rounds);
		}
		else
		{
			KeyScheduler.decryptBlock(this.buffer, this.forwardKeys, this.rounds);
		}
	}

	/**
	 * Length 0 returns at once and 1 to 15 throws; a remainder that is not a whole block is
	 * allowed only when isFinal is set.
	 */
	public final void processInternal(byte[] input, int inputOffset, int length, byte[] output, int outputOffset, boolean isFinal) throws FormatException
	{
		if (length == 0)
		{
			return;
		}
		if (length >= 16)
		{
			int blockSize = 16;
			int blockCount;
			if (Integer.parseInt("0") != 0)
			{
				blockCount = 1;
			}
			else
			{
				blockCount = length / blockSize;
			}
			int remainder = length % 16;
			// Through update the remainder is already 0, so this applies when processInternal gets
			// a partial block with isFinal false.
			if (!isFinal && remainder > 0)
			{
				throw new FormatException(StringDecoder.decode("\u00140)!-+'d\f(7==d", 93));
			}
			// The last full block is kept back for ciphertext stealing.
			if (remainder != 0)
			{
				// E.g. length 37: 2 full blocks with remainder 5, so the loop handles 1 block and
				// the stealing step takes the other 16 bytes plus the 5-byte tail.
				blockCount--;
			}
			if (this.counter == null)
			{
				this.counter = new byte[16];
				this.refreshCounter();
			}
			int blockIndex = 0;
			for (; blockIndex < blockCount && length > 0; length -= 16, blockIndex++)
			{
				System.arraycopy(input, inputOffset, this.buffer, 0, 16);
				int position;
				BlockModeCipher owner;
				if (Integer.parseInt("0") != 0)
				{
					position = 1;
					owner = null;
				}
				else
				{
					inputOffset += 16;
					position = blockIndex;
					owner = this;
				}
				// blockIndex restarts at 0 on each call, so the period counts blocks within this
				// call; at blocks 32, 64 and so on counterHigh rises and the tweak is rebuilt
				// instead of doubled further.
				if (position % (owner.resetPeriod / 16) == 0 && blockIndex != 0)
				{
					this.counterHigh += 1L;
					this.refreshCounter();
				}
				// XOR with the tweak before the cipher.
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard = 9;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard = 11;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				this.encryptBuffer();
				// XOR with the same tweak after the cipher, done before doubleBlock moves it on.
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard = 12;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard = 10;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				this.doubleBlock();
				int guard;
				byte[] blockOut;
				if (Integer.parseInt("0") != 0)
				{
					guard = 5;
					blockOut = null;
				}
				else
				{
					blockOut = this.buffer;
					guard = 8;
				}
				int srcPos = 0;
				if (guard != 0)
				{
					System.arraycopy(blockOut, srcPos, output, outputOffset, 16);
				}
				outputOffset += 16;
			}
			// A call that ended on a positive multiple of 32 blocks refreshes here, so the
			// stealing step or the next call starts on the new counter.
			if (blockIndex % (this.resetPeriod / 16) == 0 && blockIndex != 0)
			{
				this.counterHigh += 1L;
				this.refreshCounter();
			}
			if (remainder > 0)
			{
				byte[] savedCounter = new byte[16];
				// When decrypting, the last full block takes the doubled tweak, and the saved
				// current tweak is put back for the final block.
				if (!this.encrypting)
				{
					System.arraycopy(this.counter, 0, savedCounter, 0, 16);
					this.doubleBlock();
				}
				System.arraycopy(input, inputOffset, this.buffer, 0, 16);
				inputOffset += 16;
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard = 6;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard = 10;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				this.encryptBuffer();
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard = 14;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard = 5;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				// When encrypting, the last full block used the current tweak, and the final block
				// uses the doubled one.
				if (this.encrypting)
				{
					this.doubleBlock();
				}
				// The first remainder bytes of the processed block become the short final output
				// block.
				byte[] tail = new byte[remainder];
				byte[] tailSource;
				int guard;
				if (Integer.parseInt("0") != 0)
				{
					int start = 6;
					Object o = null;
					tailSource = tail;
					tail = (byte[]) o;
					guard = start;
				}
				else
				{
					tailSource = this.buffer;
					guard = 9;
				}
				if (guard != 0)
				{
					System.arraycopy(tailSource, 0, tail, 0, remainder);
				}
				// Only the first remainder bytes are overwritten with the input tail; the rest of
				// buffer keeps bytes from the processed block, filling the final block to 16.
				System.arraycopy(input, inputOffset, this.buffer, 0, remainder);
				if (!this.encrypting)
				{
					System.arraycopy(savedCounter, 0, this.counter, 0, 16);
				}
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard2;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard2 = 9;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard2 = 15;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard2 != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				this.encryptBuffer();
				for (int j = 0; j < 16; j++)
				{
					byte[] buf = this.buffer;
					int guard2;
					int idx;
					byte b;
					if (Integer.parseInt("0") != 0)
					{
						guard2 = 7;
						idx = 1;
						b = 0;
					}
					else
					{
						b = buf[j];
						guard2 = 2;
						idx = j;
					}
					byte[] ctr;
					int keyIdx;
					if (guard2 != 0)
					{
						ctr = this.counter;
						keyIdx = j;
					}
					else
					{
						ctr = null;
						keyIdx = 1;
					}
					buf[idx] = (byte) (b ^ ctr[keyIdx]);
				}
				// The reprocessed full block is written first and the short tail after it, so 16 +
				// remainder bytes are written.
				System.arraycopy(this.buffer, 0, output, outputOffset, 16);
				System.arraycopy(tail, 0, output, outputOffset + 16, remainder);
			}
			return;
		}
		// Reached only for 1 to 15 bytes, which cannot form a block.
		throw new FormatException(StringDecoder.decode("Mkpfd`n+Ec~zd?", 4));
	}
}

package crypto2;

/**
 * Reads bits and bytes from a byte array, least significant bit first
 */
public class BitReader {

	/** Backing byte array */
	public byte[] data;

	/** Current read position in the array */
	public int pos = 0;

	/** End of valid data within the array */
	public int end = 0;

	/** Bit buffer - contains bitCount bits, at the little end of the int */
	public int bits = 0;

	/** Number of bits currently in buffer */
	public int bitCount = 0;

	/**
	 * Gets a value from the stream without consuming it, or -1 if not enough data is left
	 */
	public int peekBits(int nbits) {
		if (bitCount < nbits) {
			if (pos == end)
				return -1;
			if (pos == end - 1) {
				if (bitCount + 8 < nbits)
					return -1;
				bits = bits | ((data[pos++] & 0xff) << bitCount);
				bitCount += 8;
			} else {
				// two bytes at once, the first one low
				int value = data[pos++] & 0xff;
				value |= (data[pos++] & 0xff) << 8;
				bits = bits | (value << bitCount);
				bitCount += 16;
			}
		}

		return bits & ((1 << nbits) - 1);
	}

	/**
	 * Skips this number of bits in the stream
	 */
	public void skipBits(int nbits) {
		if (Integer.parseInt("0") == 0) {
			bits = bits >> nbits;
		}
		bitCount -= nbits;
	}

	/**
	 * Gets and skips a value from the stream
	 */
	public int readBits(int nbits) throws ProtocolException {
		int result = peekBits(nbits);

		if (result == -1)
			return result;

		skipBits(nbits);

		return result;
	}

	/**
	 * Like readBits but declares no checked exception
	 */
	public int readBitsNoThrow(int nbits) {
		int result = peekBits(nbits);

		if (result == -1)
			return result;

		skipBits(nbits);

		return result;
	}

	/**
	 * Checks the number of bytes that are now available in the input. This value reflects those bytes that are currently buffered
	 * as partial bits in the bit stream
	 */
	public int available() {
		int result = end;
		if (Integer.parseInt("0") == 0) {
			result -= pos;
		}
		result += bitCount >> 3;

		return result;
	}

	/**
	 * Skips any partial bytes, thus leaves this stream aligned to a byte boundary
	 */
	public void alignToByte() {
		bits = bits >> (bitCount & 7);
		bitCount = 0xfff8 & bitCount;
	}

	/**
	 * Called when we reached the end of our encoded input
	 */
	public boolean atEnd() {
		return (pos == end);
	}

	/**
	 * Attempts to read the given number of bytes from the stream. When possible it will do this as an array copy, but where flushes 
	 * or transfers between array types are needed (ie from partial bytes in nbits to the output array) it will do via a loop.
	 * 
	 * @return  The actual number of bytes read
	 */
	public int readBytes(byte[] to, int offsetTo, int numBytes) {
		int count = 0;
		while (bitCount > 0 && numBytes > 0) {
			to[offsetTo++] = (byte) bits;
			if (Integer.parseInt("0") == 0) {
				bits >>= 8;
			}

			bitCount -= 8;
			numBytes--;
			count++;
		}

		if (numBytes == 0)
			return count;

		int av = end - pos;
		int toCopy = numBytes > av ? av : numBytes;

		System.arraycopy(data, pos, to, offsetTo, toCopy);
		pos += toCopy;

		// an odd distance to the end leaves one byte in the bit buffer
		if (((pos - end) & 1) != 0) {
			bits = data[pos++];
			if (bits < 0)
				bits += 256;
			bitCount = 8;
		}

		return count + toCopy;
	}
}

package crypto2;

/**
 * Cipher that processes data in parts.
 */
public interface StreamCipher {
	/**
	 * Update the destination array with processed bytes.
	 * 
	 * @param input
	 *            The input bytes.
	 * @param offset
	 *            The input offset.
	 * @param length
	 *            The number of bytes to process.
	 * @param output
	 *            The output bytes.
	 * @param outputOffset
	 *            The output offset.
	 * 
	 * @return The number of output bytes.
	 */
	public int update(byte[] input, int offset, int length, byte[] output,
			int outputOffset) throws Exception;

	/**
	 * Finish off the stream with the last block and return it.
	 * 
	 * @param input
	 *            The input bytes.
	 * @param offset
	 *            The input offset.
	 * @param length
	 *            The number of bytes to process.
	 * 
	 * @return The last block.
	 */
	public byte[] doFinal(byte[] input, int offset, int length)
			throws Exception;
}

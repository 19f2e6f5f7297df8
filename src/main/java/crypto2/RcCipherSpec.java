/*
 * Sets up a cipher spec with 64-bit blocks and keys and a 128-bit IV. It makes random IVs and keys
 * and builds separate encryptor and decryptor objects.
 */
package crypto2;

public class RcCipherSpec extends AbstractCurveAlgorithm {

	public RcCipherSpec() {
		// The lower bound of the IV range is 40 when Defaults.fastMode is set and 112 otherwise,
		// and the upper bound stays 128.
		ivSizeRanges = new IntTriple[] { new IntTriple(Defaults.fastMode ? 40 : 112, 128, 8) };
		blockSizeRanges = new IntTriple[] { new IntTriple(64, 64, 0) };
		blockSize = 64;
		keySize = 64;
		ivSize = 128;
		tagSize = 1;
		padding = 1;
	}

	@Override
	public StreamCipher createEncryptor(byte[] iv, byte[] key)
			throws FormatException {
		return new Key16BlockCipher(iv, key, tagSize, padding, keySize);
	}

	@Override
	public StreamCipher createDecryptor(byte[] iv, byte[] key)
			throws FormatException {
		return new KeyedCipher3(iv, key, tagSize, padding, keySize);
	}

	@Override
	public void generateIv() throws FormatException {
		// ivSize is 128 bits, so 16 random bytes are generated.
		super.setIv(CryptoUtil.randomBytes(ivSize / 8));
	}

	@Override
	public void generateKey() throws FormatException {
		setKey(CryptoUtil.randomBytes(blockSize / 8));
	}

	/**
	 * Overrides setIv only to pass the data to the superclass unchanged.
	 */
	@Override
	public void setIv(byte[] ivData) throws FormatException {
		super.setIv(ivData);
	}

}

package crypto2;

public class Aes64CipherSpec extends AbstractCurveAlgorithm {
	public int ivBits = 0;
	public int blockBits = 0;
	
	public Aes64CipherSpec() {
		ivSizeRanges = new IntTriple[] { new IntTriple(128, 128, 0) };
		blockSizeRanges = new IntTriple[] { new IntTriple(64, 64, 0) };
		blockBits = 64;
		blockSize = 64;
		keySize = 64;
		ivSize = 128;
		tagSize = 1;
		padding = 1;
	}

	@Override
	public void generateIv() throws FormatException {
		setIv(CryptoUtil.randomBytes(ivSize / 8));
	}

	@Override
	public void generateKey() throws FormatException {
		setKey(CryptoUtil.randomBytes(blockSize / 8));
	}

	/**
	 * Create an encryptor.
	 * 
	 * @param iv IV to use.
	 * @param keyData Key data to use.
	 * @return The encryptor.
	 */
	@Override
	public StreamCipher createEncryptor(byte[] iv, byte[] keyData) throws FormatException {
		return new VariableRoundCipher(iv, keyData, tagSize, padding, blockBits, ivBits, keySize);
	}

	/**
	 * Create a decryptor.
	 * 
	 * @param iv IV to use.
	 * @param keyData Key data to use.
	 * @return The decryptor.
	 */
	@Override
	public StreamCipher createDecryptor(byte[] iv, byte[] keyData) throws FormatException {
		return new XteaCipher3(iv, keyData, tagSize, padding, blockBits, ivBits, keySize);
	}
}

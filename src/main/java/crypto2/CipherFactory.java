/*
 * Configures a cipher with a 64-bit key and block, a 128-bit IV and a 64-bit tag. It fills the key
 * and IV with random bytes of those sizes and passes the same settings to both the encryptor and
 * the decryptor it builds.
 */
package crypto2;

public class CipherFactory extends AbstractCurveAlgorithm {

	public int tagLength = 0;

	public CipherFactory() {
		this.ivSizeRanges = new IntTriple[] { new IntTriple(128, 128, 0) };
		this.blockSizeRanges = new IntTriple[] { new IntTriple(64, 64, 0) };
		this.tagLength = 64;
		this.keySize = 64;
		this.blockSize = 64;
		this.ivSize = 128;
		this.tagSize = 1;
		this.padding = 1;
	}

	@Override
	public void generateIv() throws FormatException {
		// ivSize is counted in bits, so 128 asks for 16 random bytes; keySize 64 gives 8 bytes in
		// generateKey.
		this.setIv(CryptoUtil.randomBytes(this.ivSize / 8));
	}

	@Override
	public void generateKey() throws FormatException {
		this.setKey(CryptoUtil.randomBytes(this.keySize / 8));
	}

	@Override
	public StreamCipher createEncryptor(final byte[] key, final byte[] iv) throws FormatException {
		return new AesBlockKey(key, iv, this.tagSize, this.padding, this.tagLength, this.blockSize);
	}

	@Override
	public StreamCipher createDecryptor(final byte[] key, final byte[] iv) throws FormatException {
		return new TeaCipher2(key, iv, this.tagSize, this.padding, this.tagLength, this.blockSize);
	}
}

/*
 * Configures a symmetric algorithm spec with 128-bit blocks and keys, a 256-bit IV, and tag size
 * and padding set to 1. generateIv and generateKey fill random bytes sized from these fields. The
 * encryptor and decryptor factories pass the caller's data and key, plus the stored tag size,
 * padding and key size, to separate cipher classes.
 */
package crypto2;

public class AesSpec extends AbstractCurveAlgorithm {

	@Override
	public void setIv(byte[] ivData) throws FormatException {
		super.setIv(ivData);
	}

	@Override
	public StreamCipher createEncryptor(byte[] data, byte[] key2) throws FormatException {
		StreamCipher result = null;
		result = new Cipher16(data, key2, this.tagSize, this.padding, this.keySize);
		return result;
	}

	@Override
	public void generateIv() throws FormatException {
		// The IV length comes from ivSize; with the default of 256 this is 32 bytes.
		byte[] iv = CryptoUtil.randomBytes(this.ivSize / 8);
		super.setIv(iv);
	}

	@Override
	public void generateKey() throws FormatException {
		// The key length is blockSize / 8 bytes, not keySize; with the constructor's blockSize of
		// 128 both give 16 bytes.
		byte[] key = CryptoUtil.randomBytes(this.blockSize / 8);
		this.setKey(key);
	}

	@Override
	public StreamCipher createDecryptor(byte[] data, byte[] key2) throws FormatException {
		StreamCipher result = null;
		result = new KeyedCipherEngine(data, key2, this.tagSize, this.padding, this.keySize);
		return result;
	}

	public AesSpec() {
		// Each array holds one IntTriple that lists the IV and block sizes this spec accepts.
		this.ivSizeRanges = new IntTriple[] { new IntTriple(128, 256, 8) };
		this.blockSizeRanges = new IntTriple[] { new IntTriple(128, 128, 0) };
		this.blockSize = 128;
		this.keySize = 128;
		this.ivSize = 256;
		this.tagSize = 1;
		this.padding = 1;
	}
}

package crypto2;

public class AesSpec extends AbstractCurveAlgorithm {

	@Override
	public void setIv(byte[] ivData) throws FormatException {
		super.setIv(ivData);
	}

	@Override
	public CipherStream newEncryptor(byte[] data, byte[] key2) throws FormatException {
		KeyedCipherEngine result = null;
		result = new KeyedCipherEngine(data, key2, this.mode, this.padding, this.blockBits);
		return result;
	}

	@Override
	public void generateIv() throws FormatException {
		// The IV length comes from ivBits; with the default of 256 this is 32 bytes.
		byte[] iv = CryptoUtils.randomBytes(this.ivBits / 8);
		super.setIv(iv);
	}

	@Override
	public void generateKey() throws FormatException {
		byte[] key = CryptoUtils.randomBytes(this.keyBits / 8);
		this.setKey(key);
	}

	@Override
	public CipherStream newDecryptor(byte[] data, byte[] key2) throws FormatException {
		CipherStream result = null;
		result = new Cipher16(data, key2, this.mode, this.padding, this.blockBits);
		return result;
	}

	public AesSpec() {
		// Keys may be 128 to 256 bits in steps of 8; the block size is fixed at 128 bits.
		this.keyRanges = new IntTriple[] { new IntTriple(128, 256, 8) };
		this.blockRanges = new IntTriple[] { new IntTriple(128, 128, 0) };
		this.keyBits = 128;
		this.blockBits = 128;
		this.ivBits = 256;
		this.mode = 1;
		this.padding = 1;
	}
}

package crypto2;

// Parameters with 512-bit blocks and keys and a 256-bit IV.
public class Aes256Spec extends AbstractCurveAlgorithm
{
	public Aes256Spec()
	{
		super();
		
		ivSizeRanges = new IntTriple[] { new IntTriple(256, 256, 0) };
		blockSizeRanges = new IntTriple[] { new IntTriple(512, 512, 0) };
		
		blockSizeBits = 512;
		keySizeBits = 512;
		ivSizeBits = 256;
		padding = 1;
	}
	
	
	public long counter = 0;
	
	
	@Override
	public void setKey(byte[] value)
	{
		// The key is cloned so that later changes by the caller do not affect it.
		key = value.clone();
	}
	
	
	@Override
	public void generateIv() throws FormatException
	{
		setIv(CryptoUtils.randomBytes(ivSizeBits / 8));
	}
	
	
	@Override
	public void generateKey() throws FormatException
	{
		// The key length follows blockSizeBits, so 512 bits gives 64 bytes.
		setKey(CryptoUtils.randomBytes(blockSizeBits / 8));
	}

	
	@Override
	public CipherStream createDecryptorWith(byte[] key, byte[] extra) throws FormatException
	{
		 // Both streams take the same iv, padding and counter.
		 return new BlockCipherStream(key, extra, iv, padding, counter);
	}
	
	
	@Override
	public CipherStream createEncryptorWith(byte[] key, byte[] extra) throws FormatException
	{
		return new EncryptingCipherStream(key, extra, iv, padding, counter);
	}	
}

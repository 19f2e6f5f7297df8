package crypto2;

// Parameters with 512-bit blocks and keys and a 256-bit IV.
public class Aes256Spec extends AbstractCurveAlgorithm
{
	public Aes256Spec()
	{
		super();
		
		ivSizeRanges = new IntTriple[] { new IntTriple(256, 256, 0) };
		blockSizeRanges = new IntTriple[] { new IntTriple(512, 512, 0) };
		
		blockSize = 512;
		keySize = 512;
		ivSize = 256;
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
		setIv(CryptoUtil.randomBytes(ivSize / 8));
	}
	
	
	@Override
	public void generateKey() throws FormatException
	{
		// The key length follows blockSize, so 512 bits gives 64 bytes.
		setKey(CryptoUtil.randomBytes(blockSize / 8));
	}

	
	@Override
	public StreamCipher createDecryptor(byte[] key, byte[] extra) throws FormatException
	{
		 // Both streams take the same mode, padding and counter.
		 return new BlockCipherStream(key, extra, tagSize, padding, counter);
	}
	
	
	@Override
	public StreamCipher createEncryptor(byte[] key, byte[] extra) throws FormatException
	{
		return new BlockCipherStream(key, extra, tagSize, padding, counter);
	}	
}

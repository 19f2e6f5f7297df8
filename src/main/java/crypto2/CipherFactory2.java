/*
 * Sets up a cipher builder with 64-bit key, block and IV sizes. It then builds separate encryptor
 * and decryptor objects from a key and IV. Both objects get the same tag size, padding and block
 * size.
 */
package crypto2;

public class CipherFactory2 extends AbstractCipherBuilder
{
	public CipherFactory2()
	{		
		ivSizeRanges = new IntTriple[]{new IntTriple((Defaults.fastMode==true)?(8):(112), 128, 8)};
		blockSizeRanges = new IntTriple[]{new IntTriple(64, 64, 0)};	
		keySize = 64;
		blockSize = 64;
		ivSize = 64;
		tagSize = 1;
		padding = 1;		
	}
	
	@Override
	public void generateIv() throws FormatException
	{
		// Sizes are counted in bits, so 64 gives 8 random bytes.
		setIv(CryptoUtil.randomBytes(ivSize/8));
	}

	@Override
	public void generateKey() throws FormatException
	{
		setKey(CryptoUtil.randomBytes(keySize/8));
	}

	@Override
	public StreamCipher createDecryptor(byte[] key, byte[] iv) throws FormatException
	{			
		return new BlockCipher8(key, iv, tagSize, padding, blockSize);
	}

	@Override
	public StreamCipher createEncryptor(byte[] key, byte[] iv) throws FormatException
	{
		return new BlockCipherEngine(key, iv, tagSize, padding, blockSize);
	}
}

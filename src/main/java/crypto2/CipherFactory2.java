package crypto2;

public class CipherFactory2 extends BaseCipher
{
	public CipherFactory2()
	{		
		// Key sizes are in bits, with a step of 8. The lower bound drops from 112 to 8 in fast
		// mode.
		keySizeRanges = new KeyGenSettings[]{new KeyGenSettings((Constants.fastMode==true)?(8):(112), 128, 8)};
		blockSizeRanges = new KeyGenSettings[]{new KeyGenSettings(64, 64, 0)};	
		keySize = 64;
		blockSize = 64;
		ivSize = 64;
		mode = 1;
		padding = 1;		
	}
	
	@Override
	public void generateIv() throws CryptoException
	{
		// Sizes are in bits, so 64 gives 8 random bytes.
		setIv(CryptoUtils.randomBytes(ivSize/8));
	}

	@Override
	public void generateKey() throws CryptoException
	{
		setKey(CryptoUtils.randomBytes(keySize/8));
	}

	@Override
	public CipherStream createDecryptorWith(byte[] key, byte[] iv) throws CryptoException
	{			
		// Decryption and encryption use different stream classes with the same arguments.
		return new BlockCipher8(key, iv, mode, padding, blockSize);
	}

	@Override
	public CipherStream createEncryptorWith(byte[] key, byte[] iv) throws CryptoException
	{
		return new BlockCipherEngine(key, iv, mode, padding, blockSize);
	}
}

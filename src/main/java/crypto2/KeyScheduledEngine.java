package crypto2;

// Block transform using a 32-word key schedule.
public class KeyScheduledEngine extends BlockCipherBase
{

	public int[] roundKeys = new int[32];
	
	
	public KeyScheduledEngine(byte[] key, byte[] iv, int padding, int aContext, int utt)
	{
		// Uses 8-byte blocks.
		super(iv, 8, 8, padding, aContext, utt);
		KeyExpander.expandKey(key, 0, roundKeys);
	}
	
	
	@Override
	public void transformBlock() throws Exception
	{
		// Modes 3, 4 and 6 encrypt; every other mode decrypts.
		if (mode == 4 || mode == 3 || mode == 6)
			KeyExpander.encryptBlock(iv, roundKeys);
		else
			KeyExpander.decryptBlock(iv, roundKeys);
	}
}

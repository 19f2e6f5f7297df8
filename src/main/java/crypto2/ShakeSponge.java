package crypto2;

public class ShakeSponge extends Sha3Digest {
	
	public ShakeSponge()
	{
		outputLength = 256;
		rate = 168;
	}
	

}

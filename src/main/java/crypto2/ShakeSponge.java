/*
 * Configures the inherited digest with fixed offset and rate values.
 */
package crypto2;

public class ShakeSponge extends Sha3Digest {
	
	public ShakeSponge()
	{
		offset = 256;
		rate = 168;
	}
	

}

package crypto2;

// Sha3Digest settings with a length of 512 and a rate of 136 bytes.
public class LongBlockParams extends Sha3Digest
{

	public LongBlockParams()
	{
		// The rate of 136 bytes equals 200 minus twice 512/8.
		offset = 512;
		rate = 136; // 1088 bits
	}
}

package crypto2;

/**
 * A modulus of the form 2^(32*(wordCount-1)+topBit) - c, with c given in modulusLength 32-bit
 * words (least significant first); FieldTables uses it for the Ed448 group order.
 */
public class CurveParams
{
	public int wordCount;
	public int topBit;
	public int modulusLength;
	public int[] modulus;

	public CurveParams(int wordCount, int topBit, int modulusLength, int[] modulus)
	{
		this.wordCount = wordCount;
		this.topBit = topBit;
		this.modulusLength = modulusLength;
		this.modulus = modulus;
	}
}

package crypto2;

/**
 * A point of the Edwards curve x^2 + y^2 = 1 - 39081 x^2 y^2 (Ed448) in extended coordinates
 * (X:Y:Z) with T = ta * tb; each coordinate is a field element of 16 limbs of 28 bits (FieldOps).
 */
public class FieldElement
{
	public int[] x = new int[16];
	public int[] y = new int[16];
	public int[] z = new int[16];
	public int[] ta = new int[16];
	public int[] tb = new int[16];
}

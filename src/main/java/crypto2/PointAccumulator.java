package crypto2;

/**
 * A point of the twisted Edwards curve -x^2 + y^2 = 1 - 39082 x^2 y^2 (4-isogenous to Ed448) in
 * extended coordinates (X:Y:Z) with T = ta * tb; coordinates as in FieldOps.
 */
public class PointAccumulator
{
	public int[] x = new int[16];
	public int[] y = new int[16];
	public int[] z = new int[16];
	public int[] ta = new int[16];
	public int[] tb = new int[16];
}

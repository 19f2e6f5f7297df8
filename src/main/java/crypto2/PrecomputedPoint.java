package crypto2;

/**
 * The addition form of a twisted-curve point (X:Y:Z:T) that FieldOps.addPoint adds and
 * FieldTables subtracts: yMinusX holds Y+X, xPlusY holds Y-X and t2d holds 2d'T with
 * d' = -39082, all for Z = 1 once normalised.
 */
public class PrecomputedPoint
{
	public int[] xPlusY = new int[16];
	public int[] yMinusX = new int[16];
	public int[] t2d = new int[16];
}

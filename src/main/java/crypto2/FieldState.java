package crypto2;

/**
 * A point of Ed448 in affine coordinates (x, y), coordinates as in FieldOps.
 */
public class FieldState
{
	public int[] x = new int[16];
	public int[] y = new int[16];
}

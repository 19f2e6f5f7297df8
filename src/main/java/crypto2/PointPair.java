package crypto2;

/**
 * A PrecomputedPoint together with its z (twice the point's Z coordinate).
 */
public class PointPair
{
	public PrecomputedPoint point = new PrecomputedPoint();
	public int[] z = new int[16];
}

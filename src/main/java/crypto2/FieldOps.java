package crypto2;

import java.math.BigInteger;

/**
 * Arithmetic of the Ed448 field GF(p), p = 2^448 - 2^224 - 1, and of the points that FieldTables
 * works with. A field element is an int[16] of 28-bit limbs, least significant first; every
 * operation leaves its result fully reduced, and the result array may be one of the inputs.
 */
public class FieldOps
{
	public static final BigInteger P = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);

	/** d of Ed448, x^2 + y^2 = 1 + d x^2 y^2. */
	public static final BigInteger D = BigInteger.valueOf(-39081).mod(P);

	/** d' of the twisted curve, -x^2 + y^2 = 1 + d' x^2 y^2. */
	public static final BigInteger TWISTED_D = BigInteger.valueOf(-39082).mod(P);

	/** The Ed448 base point (RFC 8032). */
	public static final BigInteger BASE_X = new BigInteger("224580040295924300187604334099896036246789641632564134246125461686950415467406032909029192869357953282578032075146446173674602635247710");
	public static final BigInteger BASE_Y = new BigInteger("298819210078481492676017930443930673437544040154080242095928241372331506189835876003536878655418784733982303233503462500531545062832660");

	public static final int LIMBS = 16;
	public static final int LIMB_BITS = 28;
	public static final int LIMB_MASK = (1 << LIMB_BITS) - 1;

	public static BigInteger toBig(int[] a)
	{
		BigInteger r = BigInteger.ZERO;
		for (int i = LIMBS - 1; i >= 0; i--)
		{
			r = r.shiftLeft(LIMB_BITS).add(BigInteger.valueOf(a[i] & 0xffffffffL));
		}
		return r.mod(P);
	}

	public static void fromBig(int[] out, BigInteger v)
	{
		v = v.mod(P);
		for (int i = 0; i < LIMBS; i++)
		{
			out[i] = v.intValue() & LIMB_MASK;
			v = v.shiftRight(LIMB_BITS);
		}
	}

	public static void add(int[] out, int[] a, int[] b)
	{
		fromBig(out, toBig(a).add(toBig(b)));
	}

	public static void subtract(int[] out, int[] a, int[] b)
	{
		fromBig(out, toBig(a).subtract(toBig(b)));
	}

	public static void multiply(int[] out, int[] a, int[] b)
	{
		fromBig(out, toBig(a).multiply(toBig(b)));
	}

	/** out = 1/a; 0 gives 0. */
	public static void invert(int[] out, int[] a)
	{
		fromBig(out, toBig(a).modPow(P.subtract(BigInteger.valueOf(2)), P));
	}

	/** Brings a to its canonical form. */
	public static void reduce(int[] a)
	{
		fromBig(a, toBig(a));
	}

	/** Returns -1 when a is zero, else 0. */
	public static int isZero(int[] a)
	{
		return toBig(a).signum() == 0 ? -1 : 0;
	}

	public static void copy(int[] out, int[] a)
	{
		System.arraycopy(a, 0, out, 0, LIMBS);
	}

	/** Loads the Ed448 base point. */
	public static void setup(FieldState state)
	{
		fromBig(state.x, BASE_X);
		fromBig(state.y, BASE_Y);
	}

	/** Affine point to extended coordinates (Z = 1, T = xy). */
	public static void loadElement(FieldElement e, FieldState a)
	{
		copy(e.x, a.x);
		copy(e.y, a.y);
		fromBig(e.z, BigInteger.ONE);
		copy(e.ta, a.x);
		copy(e.tb, a.y);
	}

	/**
	 * Maps a point of Ed448 to the twisted curve through the isogeny
	 * (x, y) -> (2xy / (y^2 - x^2), (y^2 + x^2) / (2 - x^2 - y^2)).
	 */
	public static void loadAccumulator(PointAccumulator b, FieldElement a)
	{
		BigInteger zInv = toBig(a.z).modInverse(P);
		BigInteger x = toBig(a.x).multiply(zInv).mod(P);
		BigInteger y = toBig(a.y).multiply(zInv).mod(P);
		BigInteger xx = x.multiply(x);
		BigInteger yy = y.multiply(y);
		BigInteger u = x.multiply(y).shiftLeft(1).multiply(yy.subtract(xx).mod(P).modInverse(P)).mod(P);
		BigInteger v = yy.add(xx).multiply(BigInteger.valueOf(2).subtract(xx).subtract(yy).mod(P).modInverse(P)).mod(P);
		fromBig(b.x, u);
		fromBig(b.y, v);
		fromBig(b.z, BigInteger.ONE);
		fromBig(b.ta, u);
		fromBig(b.tb, v);
	}

	public static void copyElement(FieldElement out, FieldElement a)
	{
		copy(out.x, a.x);
		copy(out.y, a.y);
		copy(out.z, a.z);
		copy(out.ta, a.ta);
		copy(out.tb, a.tb);
	}

	public static void copyAccumulator(PointAccumulator out, PointAccumulator a)
	{
		copy(out.x, a.x);
		copy(out.y, a.y);
		copy(out.z, a.z);
		copy(out.ta, a.ta);
		copy(out.tb, a.tb);
	}

	public static void copyPoint(PrecomputedPoint out, PrecomputedPoint a)
	{
		copy(out.xPlusY, a.xPlusY);
		copy(out.yMinusX, a.yMinusX);
		copy(out.t2d, a.t2d);
	}

	/** Doubles a point of the twisted curve (a = -1). */
	public static void doublePoint(PointAccumulator p)
	{
		BigInteger x = toBig(p.x);
		BigInteger y = toBig(p.y);
		BigInteger z = toBig(p.z);
		BigInteger a = x.multiply(x);
		BigInteger b = y.multiply(y);
		BigInteger c = z.multiply(z).shiftLeft(1);
		BigInteger e = x.add(y).pow(2).subtract(a).subtract(b);
		BigInteger g = b.subtract(a);
		BigInteger f = g.subtract(c);
		BigInteger h = a.add(b).negate();
		fromBig(p.x, e.multiply(f));
		fromBig(p.y, g.multiply(h));
		fromBig(p.z, f.multiply(g));
		fromBig(p.ta, e);
		fromBig(p.tb, h);
	}

	/** The addition form of p (see PrecomputedPoint), with z = 2Z. */
	public static void toPointPair(PointPair out, PointAccumulator p)
	{
		BigInteger x = toBig(p.x);
		BigInteger y = toBig(p.y);
		BigInteger t = toBig(p.ta).multiply(toBig(p.tb));
		fromBig(out.point.yMinusX, y.add(x));
		fromBig(out.point.xPlusY, y.subtract(x));
		fromBig(out.point.t2d, t.multiply(TWISTED_D).shiftLeft(1));
		fromBig(out.z, toBig(p.z).shiftLeft(1));
	}

	/** p += q on the twisted curve (unified extended-coordinate addition, a = -1). */
	public static void addPoint(PointAccumulator p, PointPair q)
	{
		BigInteger x = toBig(p.x);
		BigInteger y = toBig(p.y);
		BigInteger t = toBig(p.ta).multiply(toBig(p.tb));
		BigInteger d = toBig(p.z).multiply(toBig(q.z));
		BigInteger a = toBig(q.point.xPlusY).multiply(y.subtract(x));
		BigInteger b = toBig(q.point.yMinusX).multiply(y.add(x));
		BigInteger c = toBig(q.point.t2d).multiply(t);
		BigInteger e = b.subtract(a);
		BigInteger h = b.add(a);
		BigInteger f = d.subtract(c);
		BigInteger g = d.add(c);
		fromBig(p.x, e.multiply(f));
		fromBig(p.y, g.multiply(h));
		fromBig(p.z, f.multiply(g));
		fromBig(p.ta, e);
		fromBig(p.tb, h);
	}

	public static BigInteger wordsToBig(int[] words, int offset, int count)
	{
		BigInteger r = BigInteger.ZERO;
		for (int i = count - 1; i >= 0; i--)
		{
			r = r.shiftLeft(32).add(BigInteger.valueOf(words[offset + i] & 0xffffffffL));
		}
		return r;
	}

	/**
	 * Reduces the number in words[0..count) (32-bit words, least significant first, plus carry
	 * as one more word) modulo params' modulus, in place; the words above the result are cleared.
	 */
	public static void recode(int[] words, int count, int carry, CurveParams params)
	{
		BigInteger modulus = BigInteger.ONE.shiftLeft(32 * (params.wordCount - 1) + params.topBit)
				.subtract(wordsToBig(params.modulus, 0, params.modulusLength));
		BigInteger v = wordsToBig(words, 0, count)
				.add(BigInteger.valueOf(carry & 0xffffffffL).shiftLeft(32 * count)).mod(modulus);
		for (int i = 0; i < count; i++)
		{
			words[i] = v.intValue();
			v = v.shiftRight(32);
		}
	}

	/**
	 * out[offset..offset+aCount) = a - (b & mask) modulo 2^(32*aCount), with b of bCount words
	 * (32-bit words, least significant first).
	 */
	public static void multiplyWords(int[] out, int offset, int[] a, int aCount, int[] b, int bCount, int mask)
	{
		long borrow = 0;
		for (int i = 0; i < aCount; i++)
		{
			long bw = i < bCount ? (b[i] & mask) & 0xffffffffL : 0;
			long diff = (a[i] & 0xffffffffL) - bw - borrow;
			out[offset + i] = (int)diff;
			borrow = diff < 0 ? 1 : 0;
		}
	}
}

package crypto2;

import java.math.BigInteger;

/**
 * Point arithmetic on a prime curve y^2 = x^3 + ax + b over the field of p, for BigNum values:
 * scalar multiplication of a point in affine coordinates, the curve equation, comparison and
 * fixed-length big-endian output. The arithmetic is done with java.math.BigInteger.
 */
public class BlockCoder {

    public static BigInteger toBigInteger(BigNum num) {
        BigInteger value = BigInteger.ZERO;
        for (int i = num.size - 1; i >= 0; i--) {
            value = value.shiftLeft(32).or(BigInteger.valueOf(num.words[i] & 0xffffffffL));
        }
        return num.positive ? value : value.negate();
    }

    public static void fromBigInteger(BigInteger value, BigNum out) throws FormatException {
        BigNum.setZero(out);
        byte[] bytes = value.abs().toByteArray();
        BigNum.setFromBytesRange(bytes, 0, bytes.length, out);
        out.positive = value.signum() >= 0;
    }

    /**
     * k times the point (x, y) on a curve whose a is given and whose b the multiplication does
     * not need (the NIST curves, a = -3). size is the byte length of a coordinate.
     */
    public static void multiply(BigNum x, BigNum y, BigNum p, BigNum a, BigNum k, int size, BigNum outX, BigNum outY)
            throws FormatException {
        multiplyPoint(toBigInteger(x), toBigInteger(y), toBigInteger(a), toBigInteger(p), toBigInteger(k), outX, outY);
    }

    /** k times the point (x, y) on the curve with coefficients a and b. */
    public static void multiplyGeneric(BigNum x, BigNum y, BigNum a, BigNum b, BigNum p, BigNum k, int size,
            BigNum outX, BigNum outY) throws FormatException {
        multiplyPoint(toBigInteger(x), toBigInteger(y), toBigInteger(a), toBigInteger(p), toBigInteger(k), outX, outY);
    }

    /**
     * A Montgomery ladder over k with a bit set above the field's length (or k's, if longer), so
     * that every scalar takes the same number of steps, each one addition and one doubling whatever
     * the bit; that bit's multiple of the point is taken off at the end. A null coordinate pair is
     * the point at infinity.
     */
    public static void multiplyPoint(BigInteger x, BigInteger y, BigInteger a, BigInteger p, BigInteger k,
            BigNum outX, BigNum outY) throws FormatException {
        BigInteger[] point = { x.mod(p), y.mod(p) };
        int top = Math.max(p.bitLength() + 1, k.bitLength());
        BigInteger[][] ladder = { point, add(point, point, a, p) };
        BigInteger[] offset = point;
        for (int bit = top - 1; bit >= 0; bit--) {
            int b = k.testBit(bit) ? 1 : 0;
            ladder[1 - b] = add(ladder[0], ladder[1], a, p);
            ladder[b] = add(ladder[b], ladder[b], a, p);
            offset = add(offset, offset, a, p);
        }
        BigInteger[] result = add(ladder[0], new BigInteger[] { offset[0], offset[1].negate().mod(p) }, a, p);
        if (result == null) {
            throw new FormatException("point at infinity");
        }
        fromBigInteger(result[0], outX);
        fromBigInteger(result[1], outY);
    }

    /** The sum of two affine points (null is the point at infinity); inverses are taken as powers p - 2. */
    public static BigInteger[] add(BigInteger[] first, BigInteger[] second, BigInteger a, BigInteger p) {
        if (first == null)
            return second;
        if (second == null)
            return first;
        BigInteger slope;
        if (first[0].equals(second[0])) {
            if (!first[1].equals(second[1]) || first[1].signum() == 0)
                return null;
            BigInteger three = BigInteger.valueOf(3);
            slope = first[0].pow(2).multiply(three).add(a).multiply(first[1].shiftLeft(1).modPow(p.subtract(BigInteger.TWO), p)).mod(p);
        } else {
            slope = second[1].subtract(first[1]).multiply(second[0].subtract(first[0]).modPow(p.subtract(BigInteger.TWO), p)).mod(p);
        }
        BigInteger x = slope.pow(2).subtract(first[0]).subtract(second[0]).mod(p);
        BigInteger y = slope.multiply(first[0].subtract(x)).subtract(first[1]).mod(p);
        return new BigInteger[] { x, y };
    }

    /** Whether (x, y) satisfies y^2 = x^3 + ax + b mod p. */
    public static boolean isOnCurve(BigNum x, BigNum y, BigNum a, BigNum b, BigNum p, int size) {
        BigInteger px = toBigInteger(x);
        BigInteger py = toBigInteger(y);
        BigInteger modulus = toBigInteger(p);
        BigInteger left = py.pow(2).mod(modulus);
        BigInteger right = px.pow(3).add(toBigInteger(a).multiply(px)).add(toBigInteger(b)).mod(modulus);
        return left.equals(right);
    }

    public static boolean isOnCurveGeneric(BigNum x, BigNum y, BigNum a, BigNum b, BigNum p, int size) {
        return isOnCurve(x, y, a, b, p, size);
    }

    /** -1, 0 or 1 as first is below, equal to or above second (elements of the field of modulus). */
    public static int compare(BigNum first, BigNum second, BigNum modulus) {
        return toBigInteger(first).compareTo(toBigInteger(second));
    }

    /** The value as an unsigned big-endian number of length bytes. */
    public static byte[] toBytes(BigNum num, int length) {
        byte[] bytes = toBigInteger(num).abs().toByteArray();
        byte[] out = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, out, length - n, n);
        return out;
    }
}

package crypto2;

/**
 * Domain parameters of a prime elliptic curve: the field prime, the group order, the base point
 * and the curve's a coefficient, each as an unsigned big-endian number of bufferSize bytes.
 */
public class EcCurve {
    public int bufferSize;
    public byte[] fieldPrime;
    public byte[] curveOrder;
    public byte[] baseX;
    public byte[] baseY;
    public byte[] acTable;
    /** The curve's b coefficient (y^2 = x^3 + ax + b), in the same form. */
    public byte[] coeffB;
    /** The cofactor h of the base point's group. */
    public int cofactor = 1;
    /** The form of the curve: 24577 when a = -3 (the NIST curves), 24578 for any other a. */
    public int curveType = 24578;
    /** The registry code of this curve once resolveCachedBits has looked it up; -2 before. */
    public int cachedCode = -2;

    /**
     * The prime curves that key blocks use, by code: 0 secp256r1, 1 secp384r1, 2 secp521r1,
     * 7 secp160r1, 10 secp192r1, 12 secp224r1, 14 secp256k1. Their parameters come from the
     * platform's EC provider; a curve it does not know is left out.
     */
    public static final java.util.Hashtable curveRegistry = buildRegistry();

    public EcCurve() {
    }

    /**
     * Builds the parameters from signed big-endian numbers (as BigInteger.toByteArray gives them),
     * stored unsigned at the length of the field prime; the seed is not kept.
     */
    public EcCurve(byte[] prime, byte[] a, byte[] b, byte[] x, byte[] y, byte[] order, byte[] seed) {
        bufferSize = (new java.math.BigInteger(1, prime).bitLength() + 7) / 8;
        fieldPrime = fit(prime);
        acTable = fit(a);
        coeffB = fit(b);
        baseX = fit(x);
        baseY = fit(y);
        // an order longer than the field prime (secp160r1) keeps its own length
        curveOrder = new java.math.BigInteger(1, order).bitLength() > 8 * bufferSize ? CryptoUtil.toUnsignedBytes(new java.math.BigInteger(1, order)) : fit(order);
    }

    private byte[] fit(byte[] value) {
        byte[] out = new byte[bufferSize];
        if (value == null) {
            return out;
        }
        int start = 0;
        while (start < value.length - bufferSize && value[start] == 0) {
            start++;
        }
        int n = Math.min(value.length - start, bufferSize);
        System.arraycopy(value, value.length - n, out, bufferSize - n, n);
        return out;
    }

    /**
     * Decodes hexadecimal text from the given index on; a trailing odd digit is ignored.
     */
    public static byte[] hexToBytes(String hex, int begin) {
        byte[] out = new byte[(hex.length() - begin) / 2];
        for (int i = 0; i < out.length; i++) {
            int pos = begin + 2 * i;
            out[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return out;
    }

    /**
     * Loads the parameters from their encoding: the field prime, the order, the base point's x and
     * y and the a coefficient, in that order, each of the same length.
     */
    public void load(byte[] encoded) throws FormatException {
        if (encoded.length == 0 || encoded.length % 5 != 0) {
            throw new FormatException("Bad curve parameters: " + encoded.length + " bytes");
        }
        bufferSize = encoded.length / 5;
        fieldPrime = part(encoded, 0);
        curveOrder = part(encoded, 1);
        baseX = part(encoded, 2);
        baseY = part(encoded, 3);
        acTable = part(encoded, 4);
        // b follows from the base point, which lies on the curve: b = y^2 - x^3 - ax mod p
        java.math.BigInteger p = new java.math.BigInteger(1, fieldPrime);
        java.math.BigInteger x = new java.math.BigInteger(1, baseX);
        java.math.BigInteger y = new java.math.BigInteger(1, baseY);
        java.math.BigInteger a = new java.math.BigInteger(1, acTable);
        coeffB = fit(y.multiply(y).subtract(x.pow(3)).subtract(a.multiply(x)).mod(p).toByteArray());
    }

    private byte[] part(byte[] encoded, int index) {
        byte[] out = new byte[bufferSize];
        System.arraycopy(encoded, index * bufferSize, out, 0, bufferSize);
        return out;
    }

    public static java.util.Hashtable buildRegistry() {
        java.util.Hashtable registry = new java.util.Hashtable();
        int[] codes = { 0, 1, 2, 7, 10, 12, 14 };
        String[] names = { "secp256r1", "secp384r1", "secp521r1", "secp160r1", "secp192r1", "secp224r1", "secp256k1" };
        for (int i = 0; i < codes.length; i++) {
            try {
                java.security.AlgorithmParameters parameters = java.security.AlgorithmParameters.getInstance("EC");
                parameters.init(new java.security.spec.ECGenParameterSpec(names[i]));
                java.security.spec.ECParameterSpec spec = parameters.getParameterSpec(java.security.spec.ECParameterSpec.class);
                java.math.BigInteger p = ((java.security.spec.ECFieldFp) spec.getCurve().getField()).getP();
                EcCurve curve = new EcCurve(p.toByteArray(), spec.getCurve().getA().toByteArray(),
                        spec.getCurve().getB().toByteArray(), spec.getGenerator().getAffineX().toByteArray(),
                        spec.getGenerator().getAffineY().toByteArray(), spec.getOrder().toByteArray(), null);
                curve.cofactor = spec.getCofactor();
                curve.curveType = spec.getCurve().getA().equals(p.subtract(java.math.BigInteger.valueOf(3))) ? 24577 : 24578;
                curve.cachedCode = codes[i];
                registry.put(Integer.valueOf(codes[i]), curve);
            } catch (Exception e) {
                // the provider does not know this curve
            }
        }
        return registry;
    }

    /** The number of significant bits of an unsigned big-endian number. */
    public static int bitLength(byte[] value) {
        return new java.math.BigInteger(1, value).bitLength();
    }

    /** Loads an unsigned big-endian number into out as an element of the field of modulus. */
    public static void loadFieldElement(byte[] value, BigNum modulus, BigNum out) throws FormatException {
        BigNum number = new BigNum();
        BigNum.setFromBytes(value, number);
        BigNum.mod(number, modulus, out);
        out.positive = true;
    }

    /** The registry code of the curve with these parameters, or -1 when it is none of them. */
    public int resolveCachedBits() {
        if (cachedCode == -2) {
            cachedCode = -1;
            for (java.util.Iterator it = curveRegistry.entrySet().iterator(); it.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                EcCurve known = (EcCurve) entry.getValue();
                if (java.util.Arrays.equals(known.fieldPrime, fieldPrime) && java.util.Arrays.equals(known.acTable, acTable)
                        && java.util.Arrays.equals(known.coeffB, coeffB) && java.util.Arrays.equals(known.baseX, baseX)
                        && java.util.Arrays.equals(known.baseY, baseY) && java.util.Arrays.equals(known.curveOrder, curveOrder)) {
                    cachedCode = ((Integer) entry.getKey()).intValue();
                    break;
                }
            }
        }
        return cachedCode;
    }

    /** The byte length of a coordinate. */
    public int size() {
        return bufferSize;
    }

    /**
     * The SEC 1 encoding of the point (x, y): 04 x y, or compressed 02/03 x by the parity of y,
     * or hybrid 06/07 x y.
     */
    public static byte[] encodePoint(byte[] x, byte[] y, EcCurve curve, boolean compressed, boolean hybrid) {
        int size = curve.size();
        boolean odd = (y[y.length - 1] & 1) != 0;
        byte[] out = new byte[1 + (compressed ? size : 2 * size)];
        out[0] = (byte) (compressed ? (odd ? 3 : 2) : (hybrid ? (odd ? 7 : 6) : 4));
        System.arraycopy(x, x.length - size, out, 1, size);
        if (!compressed) {
            System.arraycopy(y, y.length - size, out, 1 + size, size);
        }
        return out;
    }

    /**
     * Decodes a SEC 1 point (uncompressed, compressed or hybrid) from length bytes at offset into
     * xOut[0] and yOut[0], each of the coordinate length; a compressed y is recovered from the
     * curve equation.
     */
    public static void decodePoint(byte[] data, int offset, int length, EcCurve curve, byte[][] xOut, byte[][] yOut)
            throws FormatException {
        int size = curve.size();
        int form = length > 0 ? data[offset] : -1;
        byte[] x = new byte[size];
        byte[] y = new byte[size];
        if ((form == 4 || form == 6 || form == 7) && length == 1 + 2 * size) {
            System.arraycopy(data, offset + 1, x, 0, size);
            System.arraycopy(data, offset + 1 + size, y, 0, size);
        } else if ((form == 2 || form == 3) && length == 1 + size) {
            System.arraycopy(data, offset + 1, x, 0, size);
            java.math.BigInteger p = new java.math.BigInteger(1, curve.fieldPrime);
            java.math.BigInteger px = new java.math.BigInteger(1, x);
            java.math.BigInteger right = px.pow(3).add(new java.math.BigInteger(1, curve.acTable).multiply(px))
                    .add(new java.math.BigInteger(1, curve.coeffB)).mod(p);
            java.math.BigInteger root = squareRoot(right, p);
            if (root.testBit(0) != (form == 3)) {
                root = p.subtract(root).mod(p);
            }
            byte[] bytes = root.toByteArray();
            int n = Math.min(bytes.length, size);
            System.arraycopy(bytes, bytes.length - n, y, size - n, n);
        } else {
            throw new FormatException("Bad point encoding");
        }
        xOut[0] = x;
        yOut[0] = y;
    }

    /** A square root of value modulo the odd prime p (Tonelli-Shanks). */
    public static java.math.BigInteger squareRoot(java.math.BigInteger value, java.math.BigInteger p) throws FormatException {
        java.math.BigInteger one = java.math.BigInteger.ONE;
        java.math.BigInteger half = p.subtract(one).shiftRight(1);
        if (value.signum() == 0)
            return value;
        if (!value.modPow(half, p).equals(one))
            throw new FormatException("Point is not on the curve");
        java.math.BigInteger q = p.subtract(one);
        int s = q.getLowestSetBit();
        q = q.shiftRight(s);
        java.math.BigInteger z = java.math.BigInteger.valueOf(2);
        while (z.modPow(half, p).equals(one))
            z = z.add(one);
        java.math.BigInteger c = z.modPow(q, p);
        java.math.BigInteger r = value.modPow(q.add(one).shiftRight(1), p);
        java.math.BigInteger t = value.modPow(q, p);
        while (!t.equals(one)) {
            int i = 0;
            java.math.BigInteger t2 = t;
            while (!t2.equals(one)) {
                t2 = t2.multiply(t2).mod(p);
                i++;
            }
            java.math.BigInteger b = c.modPow(one.shiftLeft(s - i - 1), p);
            r = r.multiply(b).mod(p);
            c = b.multiply(b).mod(p);
            t = t.multiply(c).mod(p);
            s = i;
        }
        return r;
    }
}

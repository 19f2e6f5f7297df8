package crypto2;

import java.math.BigInteger;

/**
 * Curve25519 and Curve448 operations for key blocks: the X25519 and X448 functions of RFC 7748,
 * and multiplication of the Ed25519 and Ed448 base points (RFC 8032) with the encoding of the
 * result. The arithmetic is done with java.math.BigInteger.
 */
public class CurveOps {
    public static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    public static final BigInteger D25519 = BigInteger.valueOf(-121665)
            .multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
    public static final BigInteger BASE_Y25519 = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P25519))
            .mod(P25519);
    public static final BigInteger BASE_X25519 = recoverX25519(BASE_Y25519);

    public static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224))
            .subtract(BigInteger.ONE);
    public static final BigInteger D448 = BigInteger.valueOf(-39081).mod(P448);
    public static final BigInteger BASE_X448 = new BigInteger(
            "224580040295924300187604334099896036246789641632564134246125461686950415467406032909029192869357953282578032075146446173674602635247710");
    public static final BigInteger BASE_Y448 = new BigInteger(
            "298819210078481492676017930443930673437544040154080242095928241372331506189835876003536878655418784733982303233503462500531545062832660");

    /** The even x of the Ed25519 point with the given y. */
    public static BigInteger recoverX25519(BigInteger y) {
        BigInteger y2 = y.multiply(y);
        BigInteger u = y2.subtract(BigInteger.ONE).multiply(D25519.multiply(y2).add(BigInteger.ONE).modInverse(P25519))
                .mod(P25519);
        BigInteger x = u.modPow(P25519.add(BigInteger.valueOf(3)).shiftRight(3), P25519);
        if (!x.multiply(x).subtract(u).mod(P25519).equals(BigInteger.ZERO)) {
            x = x.multiply(BigInteger.valueOf(2).modPow(P25519.subtract(BigInteger.ONE).shiftRight(2), P25519)).mod(P25519);
        }
        return x.testBit(0) ? P25519.subtract(x) : x;
    }

    /** Reads an unsigned little-endian number from length bytes at offset. */
    public static BigInteger readLittleEndian(byte[] data, int offset, int length) {
        byte[] bigEndian = new byte[length];
        for (int i = 0; i < length; i++)
            bigEndian[length - 1 - i] = data[offset + i];
        return new BigInteger(1, bigEndian);
    }

    /** Writes value as an unsigned little-endian number into length bytes of out. */
    public static void writeLittleEndian(BigInteger value, byte[] out, int length) {
        for (int i = 0; i < length; i++) {
            out[i] = (byte) value.shiftRight(8 * i).intValue();
        }
    }

    /** The Montgomery ladder of RFC 7748 on the curve of modulus p with constant a24. */
    public static BigInteger ladder(BigInteger k, BigInteger u, BigInteger p, int a24, int bits) {
        BigInteger x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = u, z3 = BigInteger.ONE;
        BigInteger a = BigInteger.valueOf(a24);
        boolean swap = false;
        for (int t = bits - 1; t >= 0; t--) {
            boolean bit = k.testBit(t);
            if (swap != bit) {
                BigInteger tmp = x2; x2 = x3; x3 = tmp;
                tmp = z2; z2 = z3; z3 = tmp;
            }
            swap = bit;
            BigInteger sumA = x2.add(z2), squareA = sumA.multiply(sumA).mod(p);
            BigInteger diffB = x2.subtract(z2), squareB = diffB.multiply(diffB).mod(p);
            BigInteger e = squareA.subtract(squareB);
            BigInteger c = x3.add(z3), d = x3.subtract(z3);
            BigInteger da = d.multiply(sumA).mod(p), cb = c.multiply(diffB).mod(p);
            x3 = da.add(cb).pow(2).mod(p);
            z3 = u.multiply(da.subtract(cb).pow(2)).mod(p);
            x2 = squareA.multiply(squareB).mod(p);
            z2 = e.multiply(squareA.add(a.multiply(e))).mod(p);
        }
        if (swap) {
            x2 = x3;
            z2 = z3;
        }
        return x2.multiply(z2.modPow(p.subtract(BigInteger.valueOf(2)), p)).mod(p);
    }

    /** X25519(k, u) into out (32 bytes). */
    public static void x25519(byte[] k, byte[] u, byte[] out) {
        byte[] scalar = new byte[32];
        System.arraycopy(k, 0, scalar, 0, 32);
        scalar[0] &= (byte) 248;
        scalar[31] &= 127;
        scalar[31] |= 64;
        byte[] point = new byte[32];
        System.arraycopy(u, 0, point, 0, 32);
        point[31] &= 127;
        BigInteger result = ladder(readLittleEndian(scalar, 0, 32), readLittleEndian(point, 0, 32).mod(P25519), P25519,
                121665, 255);
        writeLittleEndian(result, out, 32);
    }

    /** X448(k, u) into out (56 bytes); an empty u stands for the base point 5. */
    public static void x448(byte[] k, byte[] u, byte[] out) {
        byte[] scalar = new byte[56];
        System.arraycopy(k, 0, scalar, 0, 56);
        scalar[0] &= (byte) 252;
        scalar[55] |= (byte) 128;
        BigInteger point = u.length == 0 ? BigInteger.valueOf(5) : readLittleEndian(u, 0, 56).mod(P448);
        BigInteger result = ladder(readLittleEndian(scalar, 0, 56), point, P448, 39081, 448);
        writeLittleEndian(result, out, 56);
    }

    public static BigInteger fromLimbs(ByteBuffer2 element) {
        BigInteger value = BigInteger.ZERO;
        for (int i = 15; i >= 0; i--)
            value = value.shiftLeft(16).add(BigInteger.valueOf(element.limbs[i]));
        return value.mod(P25519);
    }

    public static void toLimbs(BigInteger value, ByteBuffer2 element) {
        for (int i = 0; i < 16; i++)
            element.limbs[i] = value.shiftRight(16 * i).intValue() & 0xffff;
    }

    /** Sum of two Ed25519 points in extended coordinates {X, Y, Z, T}. */
    public static BigInteger[] add25519(BigInteger[] first, BigInteger[] second) {
        BigInteger p = P25519;
        BigInteger a = first[1].subtract(first[0]).multiply(second[1].subtract(second[0])).mod(p);
        BigInteger b = first[1].add(first[0]).multiply(second[1].add(second[0])).mod(p);
        BigInteger c = first[3].multiply(second[3]).multiply(D25519).shiftLeft(1).mod(p);
        BigInteger d = first[2].multiply(second[2]).shiftLeft(1).mod(p);
        BigInteger e = b.subtract(a), f = d.subtract(c), g = d.add(c), h = b.add(a);
        return new BigInteger[] { e.multiply(f).mod(p), g.multiply(h).mod(p), f.multiply(g).mod(p), e.multiply(h).mod(p) };
    }

    /**
     * The Ed25519 base point times the little-endian scalar in the first 32 bytes, as extended
     * coordinates X, Y, Z, T in the four buffers of the state.
     */
    public static void scalarMultBase25519(BufferSet state, byte[] scalar) {
        BigInteger k = readLittleEndian(scalar, 0, 32);
        BigInteger[] result = { BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO };
        BigInteger[] base = { BASE_X25519, BASE_Y25519, BigInteger.ONE, BASE_X25519.multiply(BASE_Y25519).mod(P25519) };
        for (int bit = k.bitLength() - 1; bit >= 0; bit--) {
            result = add25519(result, result);
            if (k.testBit(bit))
                result = add25519(result, base);
        }
        toLimbs(result[0], state.bufferA);
        toLimbs(result[1], state.bufferB);
        toLimbs(result[2], state.bufferC);
        toLimbs(result[3], state.bufferD);
    }

    /** The 32-byte Ed25519 encoding of the point: y, with the low bit of x in the top bit. */
    public static void encode25519(byte[] out, BufferSet state) {
        BigInteger inverse = fromLimbs(state.bufferC).modInverse(P25519);
        BigInteger x = fromLimbs(state.bufferA).multiply(inverse).mod(P25519);
        BigInteger y = fromLimbs(state.bufferB).multiply(inverse).mod(P25519);
        writeLittleEndian(y, out, 32);
        if (x.testBit(0))
            out[31] |= (byte) 0x80;
    }

    /** Loads the Ed448 scalar: the first 4 * words.length bytes of digest as little-endian words. */
    public static void doubleA(int[] words, byte[] digest) {
        for (int i = 0; i < words.length; i++) {
            words[i] = (digest[4 * i] & 0xff) | ((digest[4 * i + 1] & 0xff) << 8) | ((digest[4 * i + 2] & 0xff) << 16)
                    | ((digest[4 * i + 3] & 0xff) << 24);
        }
    }

    /** Sum of two Ed448 points in projective coordinates (RFC 8032, section 5.2.4). */
    public static BlockState add448(BlockState first, BlockState second) {
        BigInteger p = P448;
        BigInteger a = first.z.multiply(second.z).mod(p);
        BigInteger b = a.multiply(a).mod(p);
        BigInteger c = first.x.multiply(second.x).mod(p);
        BigInteger d = first.y.multiply(second.y).mod(p);
        BigInteger e = D448.multiply(c).multiply(d).mod(p);
        BigInteger f = b.subtract(e), g = b.add(e);
        BigInteger h = first.x.add(first.y).multiply(second.x.add(second.y)).mod(p);
        BlockState sum = new BlockState();
        sum.x = a.multiply(f).multiply(h.subtract(c).subtract(d)).mod(p);
        sum.y = a.multiply(g).multiply(d.subtract(c)).mod(p);
        sum.z = f.multiply(g).mod(p);
        return sum;
    }

    /** The Ed448 base point times the scalar given as little-endian 32-bit words. */
    public static void scalarMultBase448(BlockState state, int[] scalar) {
        BigInteger k = BigInteger.ZERO;
        for (int i = scalar.length - 1; i >= 0; i--)
            k = k.shiftLeft(32).add(BigInteger.valueOf(scalar[i] & 0xffffffffL));
        BlockState base = new BlockState();
        base.x = BASE_X448;
        base.y = BASE_Y448;
        BlockState result = new BlockState();
        for (int bit = k.bitLength() - 1; bit >= 0; bit--) {
            result = add448(result, result);
            if (k.testBit(bit))
                result = add448(result, base);
        }
        state.x = result.x;
        state.y = result.y;
        state.z = result.z;
    }

    /** The 57-byte Ed448 encoding of the point: y, with the low bit of x in the top bit of the last byte. */
    public static void encode448(byte[] out, BlockState state) {
        BigInteger inverse = state.z.modInverse(P448);
        BigInteger x = state.x.multiply(inverse).mod(P448);
        BigInteger y = state.y.multiply(inverse).mod(P448);
        writeLittleEndian(y, out, 56);
        out[56] = (byte) (x.testBit(0) ? 0x80 : 0);
    }
}

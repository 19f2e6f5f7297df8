package crypto2;

/**
 * One element of the field GF(2^255 - 19), as the Curve25519 / Ed25519 point arithmetic keeps it:
 * sixteen signed 16-bit limbs, least significant first (value = sum of limbs[i] * 2^(16 i)).
 * A new element is zero. BufferSet holds the four coordinates (X, Y, Z, T) of a point.
 */
public class ByteBuffer2 {
    public long[] limbs = new long[16];

    public ByteBuffer2() {
    }
}

package crypto2;

import java.math.BigInteger;

/**
 * A point of the Ed448 curve in projective coordinates (X : Y : Z), the affine point being
 * (X / Z, Y / Z). A new state is the neutral point (0 : 1 : 1).
 */
public class BlockState {
    public BigInteger x = BigInteger.ZERO;
    public BigInteger y = BigInteger.ONE;
    public BigInteger z = BigInteger.ONE;
}

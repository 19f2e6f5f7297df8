package crypto2;

import java.math.BigInteger;

/**
 * The full RSA private key in CRT form (modulus, both exponents, both primes, both prime
 * exponents and the CRT coefficient).
 */
public class RsaCrtKeyParams extends KeyPairHolder2
{
	public BigInteger modulus = null;
	public BigInteger publicExponent = null;
	public BigInteger privateExponent = null;
	public BigInteger primeP = null;
	public BigInteger primeQ = null;
    public BigInteger primeExponentP = null;
    public BigInteger primeExponentQ = null;
    public BigInteger crtCoefficient = null;
	
	public RsaCrtKeyParams()
	{
		// keyFlags value 1 is set for every RSA key of this type.
		this.keyFlags = 1;
	}
	
	@Override
	public int getKeyLength()
	{		
		// Gives the key length in bits from the modulus, or 0 when no modulus is set.
		return (modulus!=null)?(modulus.bitLength()):(0);
	}
}

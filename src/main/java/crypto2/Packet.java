package crypto2;

/**
 * An RSA key as unsigned big-endian byte arrays: the modulus and both exponents, and for a
 * private key in CRT form the primes p and q, the prime exponents d mod (p-1) and d mod (q-1)
 * and the CRT coefficient q^-1 mod p. Parts that a key does not have stay null.
 */
public class Packet {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] primeExponentP;
    public byte[] primeExponentQ;
    public byte[] crtCoefficient;
}

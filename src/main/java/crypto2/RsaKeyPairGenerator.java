package crypto2;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates a pair of keys for use with the Diffie-Hellman key exchange.
 */
public class RsaKeyPairGenerator extends KeyPairGeneratorBase {

    /**
     * Group parameters and the secret exponent; they stay null until the first generateKeyPair
     * call and then keep their values for every later call.
     */
    public BigInteger prime = null;
    public BigInteger generator = null;
    public BigInteger publicValue = null;
    public BigInteger secretValue = null;

    public RsaKeyPairGenerator() {
        // Key sizes from 512 to 4096 bits in steps of 64; the default set below is 1024.
        keySizes = new IntTriple[] {new IntTriple(512, 4096, 64)};
        keySize = 1024;
    }

    /**
     * Generates a DH key pair. The parameters and the secret exponent are
     * created on the first call and reused afterwards.
     *
     * @param includePrivate whether or not the result should contain the
     * private key
     */
    public Block generateKeyPair(boolean includePrivate) throws FormatException {

        Random rnd = new SecureRandom();
        BigInteger temp;
        BigInteger power;

        // Generating parameter values
        if (generator == null) {
            // Probable prime one bit shorter than the modulus, used as the exponent of the second
            // generator check.
            BigInteger qTemp = new BigInteger(keySize - 1, 100, rnd);
            prime = new BigInteger(keySize, 100, rnd);
            do {
                // Candidate generator of keySize/2 bits; it is redrawn while either power test
                // below yields 1.
                generator = new BigInteger(keySize / 2, rnd);
                // Random exponent below 4, that is 0 to 3.
                temp = new BigInteger(2, rnd);
                /* generate generator ^ temp mod prime */
                power = generator.modPow(temp, prime);
                /* if generator^temp mod prime or generator^q mod prime is 1, try again */
                temp = generator;
                temp = temp.modPow(qTemp, prime);
            } while (power.intValue() == 1 || temp.intValue() == 1);

            // Generating secret exponent
            do {
                // Drawn again until it is below prime-1, so the exponent stays within range for
                // the group.
                secretValue = new BigInteger(keySize, rnd);
            } while (secretValue.compareTo(prime.subtract(BigInteger.ONE)) >= 0);
            publicValue = generator.modPow(secretValue, prime);
        }

        Block result = new Block();

        // The domain parameters: the prime as the field prime, the generator as the base point.
        result.algorithm = new EcCurve();
        result.algorithm.fieldPrime = CryptoUtil.toUnsignedBytes(prime);
        result.algorithm.baseX = CryptoUtil.toUnsignedBytes(generator);
        result.publicKey = CryptoUtil.toUnsignedBytes(publicValue);

        // The secret exponent goes into the result only when the caller asks for the private key.
        if (includePrivate) {
            result.privateKey = CryptoUtil.toUnsignedBytes(secretValue);
        }

        return result;
    }

}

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
            // A safe prime: prime = 2 * qTemp + 1 with qTemp a probable prime one bit shorter,
            // so the group's order has only the factors 2 and qTemp.
            BigInteger qTemp;
            do {
                qTemp = new BigInteger(keySize - 1, 100, rnd);
                prime = qTemp.shiftLeft(1).add(BigInteger.ONE);
            } while (!prime.isProbablePrime(100));
            do {
                // Candidate generator of keySize/2 bits; it is redrawn while either power test
                // below yields 1.
                generator = new BigInteger(keySize / 2, rnd);
                // The exponent 2 of the first generator check.
                temp = BigInteger.valueOf(2);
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

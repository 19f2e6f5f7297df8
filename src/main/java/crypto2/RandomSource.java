package crypto2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random-byte source backed by a java.security SecureRandom of a given algorithm; setKey fills
 * the array it is given. The static part holds a shared strong generator.
 */
public class RandomSource extends KeyHolder2 {
    /** Shared generator, made on first use by its callers. */
    public static SecureRandom strongRandom = null;

    public SecureRandom random;

    public RandomSource(String algorithm) {
        this.random = newSecureRandom(algorithm);
    }

    /** A SecureRandom of the named algorithm; the platform default when the name is empty or unknown. */
    public static SecureRandom newSecureRandom(String algorithm) {
        if (algorithm != null && algorithm.length() > 0) {
            try {
                return SecureRandom.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                // fall back to the default generator
            }
        }
        return new SecureRandom();
    }

    /** count random bytes from the shared generator. */
    public static byte[] generateBytes(int count) {
        if (strongRandom == null) {
            strongRandom = new SecureRandom();
        }
        byte[] bytes = new byte[count];
        strongRandom.nextBytes(bytes);
        return bytes;
    }

    @Override
    public void setKey(byte[] bytes) {
        this.random.nextBytes(bytes);
    }
}

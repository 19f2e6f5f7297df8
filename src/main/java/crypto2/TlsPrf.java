package crypto2;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pseudo-random functions of SSL 3.0 and TLS 1.0-1.2 (RFC 5246, section 5; RFC 2246,
 * section 5; RFC 6101, section 6.2.2), which expand a secret and a seed (label and randoms)
 * into key material of the requested length.
 */
public class TlsPrf {

    /** SSL 3.0: MD5(secret + SHA1("A" + secret + seed)) + MD5(secret + SHA1("BB" + secret + seed)) + ... */
    public static byte[] runCipher(byte[] secret, byte[] seed, int length) throws FormatException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return expand(length, i -> {
                for (int j = 0; j < i; j++)
                    sha1.update((byte) ('A' + i - 1));
                sha1.update(secret);
                sha1.update(seed);
                md5.update(secret);
                md5.update(sha1.digest());
                return md5.digest();
            });
        } catch (Exception e) {
            throw new FormatException(ProtocolException.describe(e));
        }
    }

    /** P_hash (RFC 5246, section 5) with a MAC already keyed with the secret. */
    public static byte[] generateKeystream(KeyedParameters mac, byte[] seed, int length) throws FormatException {
        return pHash((first, second) -> mac.processAll(second == null ? first : ByteUtils.concat(first, second)), seed, length);
    }

    /** The TLS 1.2 PRF through the platform's HMAC: type 1 with SHA-256, type 2 with SHA-384. */
    public static byte[] invokeCipher(byte[] secret, byte[] seed, int length, int type) throws FormatException {
        return pHash(type == 2 ? "HmacSHA384" : "HmacSHA256", secret, seed, length);
    }

    /** The TLS 1.0 and 1.1 PRF: P_MD5 over the first half of the secret XOR P_SHA1 over the second. */
    public static byte[] transform(byte[] secret, byte[] seed, int length) throws FormatException {
        int half = (secret.length + 1) / 2;
        byte[] s1 = new byte[half];
        byte[] s2 = new byte[half];
        System.arraycopy(secret, 0, s1, 0, half);
        System.arraycopy(secret, secret.length - half, s2, 0, half);
        byte[] out = pHash("HmacMD5", s1, seed, length);
        byte[] sha = pHash("HmacSHA1", s2, seed, length);
        for (int i = 0; i < length; i++)
            out[i] ^= sha[i];
        return out;
    }

    private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws FormatException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // HMAC pads its key with zeros, so one zero byte stands for an empty secret
            mac.init(new SecretKeySpec(secret.length > 0 ? secret : new byte[1], algorithm));
            return pHash((first, second) -> {
                mac.update(first);
                return second == null ? mac.doFinal() : mac.doFinal(second);
            }, seed, length);
        } catch (Exception e) {
            throw new FormatException(ProtocolException.describe(e));
        }
    }

    /** A keyed MAC over first followed by second (second may be null). */
    private interface KeyedMac {
        byte[] apply(byte[] first, byte[] second) throws FormatException;
    }

    /** P_hash: A(0) = seed, A(i) = MAC(A(i-1)), block i = MAC(A(i) + seed). */
    private static byte[] pHash(KeyedMac mac, byte[] seed, int length) throws FormatException {
        byte[][] a = {seed};
        return expand(length, i -> {
            a[0] = mac.apply(a[0], null);
            return mac.apply(a[0], seed);
        });
    }

    /** Block i (from 1) of an expansion. */
    private interface Blocks {
        byte[] next(int i) throws FormatException;
    }

    /** Blocks 1, 2, ... one after the other, cut to length bytes. */
    private static byte[] expand(int length, Blocks blocks) throws FormatException {
        byte[] out = new byte[length];
        int done = 0;
        for (int i = 1; done < length; i++) {
            byte[] block = blocks.next(i);
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }
}

package crypto2;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the JCE public-key engine (BlockEngine): the two ECDSA signature forms (DER
 * SEQUENCE { r, s } and raw r || s), joining KDF parts, and the KDFs over an ECDH shared secret.
 */
public class CodecUtils {

    /**
     * Hash of the KDF variants 0 to 5 (hash KDF) and 6 to 11 (HMAC KDF). The default variant 1
     * is the hash KDF with SHA-256.
     */
    private static final String[] KDF_HASHES = { "SHA-1", "SHA-256", "SHA-384", "SHA-512", "SHA-224", "MD5" };

    /**
     * Turns a DER ECDSA signature into r || s, each left-padded to the coordinate size of the
     * curve (a Block key type). Anything that is not a DER signature is returned as it is.
     */
    public static byte[] decodeBlocks(byte[] der, int curve) {
        SignatureParts parts = new SignatureParts();
        if (!CryptoUtil.parseDerSignature(der, parts))
            return der;
        byte[] r = stripZeros(parts.primary);
        byte[] s = stripZeros(parts.secondary);
        int size = Math.max(Block.keySizeOf(curve), Math.max(r.length, s.length));
        byte[] raw = new byte[2 * size];
        System.arraycopy(r, 0, raw, size - r.length, r.length);
        System.arraycopy(s, 0, raw, 2 * size - s.length, s.length);
        return raw;
    }

    private static byte[] stripZeros(byte[] value) {
        int start = 0;
        while (start < value.length - 1 && value[start] == 0)
            start++;
        byte[] out = new byte[value.length - start];
        System.arraycopy(value, start, out, 0, out.length);
        return out;
    }

    /** Turns a raw r || s signature (two halves of equal length) into its DER form. */
    public static byte[] splitAndJoin(byte[] raw) {
        int half = raw.length / 2;
        byte[] r = new byte[half];
        byte[] s = new byte[raw.length - half];
        System.arraycopy(raw, 0, r, 0, half);
        System.arraycopy(raw, half, s, 0, s.length);
        return CryptoUtil.encodeDerSignature(stripZeros(r), stripZeros(s));
    }

    /** Concatenates the parts in order; null parts are skipped. */
    public static byte[] concat(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) {
        byte[][] parts = { a, b, c, d, e };
        int total = 0;
        for (int i = 0; i < parts.length; i++)
            if (parts[i] != null)
                total += parts[i].length;
        byte[] out = new byte[total];
        int pos = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                System.arraycopy(parts[i], 0, out, pos, parts[i].length);
                pos += parts[i].length;
            }
        }
        return out;
    }

    /**
     * Derives key material from the shared secret with KDF variant index: 0 to 5 hash
     * H(prepend || secret || append), 6 to 11 HMAC over the same bytes keyed with hmacKey (with the
     * secret when hmacKey is empty).
     */
    public static byte[] applyCipher(int index, byte[] prepend, byte[] secret, byte[] append, byte[] hmacKey)
            throws FormatException {
        if (index < 0 || index >= 2 * KDF_HASHES.length)
            throw new FormatException("unsupported KDF variant " + index);
        String hash = KDF_HASHES[index % KDF_HASHES.length];
        byte[] input = concat(prepend, secret, append, null, null);
        try {
            if (index < KDF_HASHES.length)
                return MessageDigest.getInstance(hash).digest(input);
            String macName = "Hmac" + hash.replace("-", "");
            byte[] key = (hmacKey != null && hmacKey.length > 0) ? hmacKey : secret;
            Mac mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(key, macName));
            return mac.doFinal(input);
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }
}

package crypto2;

import crypto.DataSource;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Helpers of the JWE component: base64url coding (RFC 7515, section 2), random bytes, the
 * key given as data and the EC key of a certificate.
 */
public class Utils {
    public static final SecureRandom random = new SecureRandom();

    /** Appends the base64url (unpadded) text of data[offset..offset+length) to out. */
    public static void encode(byte[] data, int offset, int length, TextBuffer out) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        out.append(Base64.getUrlEncoder().withoutPadding().encodeToString(part));
    }

    /** Decodes base64url text (padding and surrounding white space allowed) and appends the bytes to out. */
    public static void decodeInto(String text, TextBuffer out) {
        String s = text.trim();
        while (s.endsWith("="))
            s = s.substring(0, s.length() - 1);
        byte[] bytes;
        try {
            bytes = Base64.getUrlDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(e, 101, ProtocolException.describe(e));
        }
        out.append(bytes, bytes.length);
    }

    /** Sets out to count random bytes. */
    public static void randomBytes(TextBuffer out, int count) {
        out.setBytes(RandomSource.generateBytes(count));
    }

    /** Splits a compact serialization at its dots (empty parts kept). */
    public static void split(String text, StringList parts) {
        parts.clear();
        int start = 0;
        for (int dot = text.indexOf('.'); dot >= 0; dot = text.indexOf('.', start)) {
            parts.add(text.substring(start, dot));
            start = dot + 1;
        }
        parts.add(text.substring(start));
    }

    /**
     * Sets out to the key given as data: the bytes themselves (encoding 0), their text read
     * as base64 (encoding 1) or as hex (encoding 2).
     */
    public static void prepareKey(Accumulator data, int encoding, Accumulator out) {
        byte[] bytes = data.toBytes();
        out.reset();
        if (encoding == 1) {
            String text = new String(bytes, StandardCharsets.US_ASCII).trim();
            try {
                out.append(Base64Utils.convertStringBytes(text.replace('-', '+').replace('_', '/')));
            } catch (IllegalArgumentException e) {
                throw new ProtocolException(e, 106, ProtocolException.describe(e));
            }
        } else if (encoding == 2) {
            String text = new String(bytes, StandardCharsets.US_ASCII).trim();
            if (text.length() % 2 != 0)
                throw new ProtocolException(106, text);
            byte[] raw = new byte[text.length() / 2];
            for (int i = 0; i < raw.length; i++) {
                int hi = Character.digit(text.charAt(2 * i), 16);
                int lo = Character.digit(text.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0)
                    throw new ProtocolException(106, text);
                raw[i] = (byte) (hi << 4 | lo);
            }
            out.append(raw);
        } else {
            out.append(bytes);
        }
    }

    /** The EC key of a certificate (public, and private when it has one) as a key slot. */
    public static BufferState loadKey(DataSource source) {
        BufferState slot = new BufferState();
        slot.loadFrom(CertificateUtils.toEcKeyParams(source), true);
        return slot;
    }
}

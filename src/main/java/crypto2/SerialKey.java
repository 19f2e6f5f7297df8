package crypto2;

import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Activation-key primitives of the runtime licence.
 * <p>
 * A key record is 64 bytes: the key text (40 characters: byte 5 its type, bytes 6-11 its issue
 * date as MMDDYY or its product version in bytes 6-7, bytes 12-13 its validity in days), the
 * host code it is bound to (8 characters, then a zero), and at byte 50 a 12-byte signature: the
 * first 12 bytes of HMAC-SHA256 over the key text and the host code, keyed with the product
 * header. A serial is that record as 128 hexadecimal digits.
 * <p>
 * Dates count days since 2000 in 365-day years and 30-day months.
 */
public class SerialKey {
    public static final int TEXT_LENGTH = 40;
    public static final int HOST_OFFSET = 40;
    public static final int SIGNATURE_OFFSET = 50;
    public static final int SIGNATURE_LENGTH = 12;
    public static final int RECORD_LENGTH = 64;

    /**
     * Checks a key's signature against the product header.
     *
     * @param keyText   the key text, up to its first zero byte
     * @param host      the host code the key is bound to, up to its first zero byte; null for none
     * @param signature the signature: 12 bytes, or 24 hexadecimal digits
     * @param header    the product header, up to its first zero byte
     * @return 0 when the signature matches, 8 when it does not
     */
    public static int validateKey(byte[] keyText, byte[] host, byte[] signature, byte[] header) {
        byte[] expected = sign(keyText, host, header);
        byte[] given = signatureBytes(signature);
        return given != null && MessageDigest.isEqual(expected, given) ? 0 : 8;
    }

    public static byte[] sign(byte[] keyText, byte[] host, byte[] header) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(header, 0, Math.max(1, length(header, 0, header.length)), "HmacSHA256"));
            mac.update(keyText, 0, length(keyText, 0, keyText.length));
            if (host != null) {
                mac.update(host, 0, length(host, 0, host.length));
            }
            byte[] out = new byte[SIGNATURE_LENGTH];
            System.arraycopy(mac.doFinal(), 0, out, 0, SIGNATURE_LENGTH);
            return out;
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] signatureBytes(byte[] signature) {
        int n = length(signature, 0, signature.length);
        if (n >= 2 * SIGNATURE_LENGTH) {
            byte[] out = new byte[SIGNATURE_LENGTH];
            for (int i = 0; i < SIGNATURE_LENGTH; i++) {
                int hi = Character.digit(signature[2 * i], 16);
                int lo = Character.digit(signature[2 * i + 1], 16);
                if (hi < 0 || lo < 0) {
                    return null;
                }
                out[i] = (byte) (hi << 4 | lo);
            }
            return out;
        }
        if (signature.length < SIGNATURE_LENGTH) {
            return null;
        }
        byte[] out = new byte[SIGNATURE_LENGTH];
        System.arraycopy(signature, 0, out, 0, SIGNATURE_LENGTH);
        return out;
    }

    /**
     * Writes the serial of a key as 128 upper-case hexadecimal digits into out.
     */
    public static void encodeSerial(byte[] out, byte[] keyText, byte[] host, byte[] header) {
        byte[] record = new byte[RECORD_LENGTH];
        byte[] text = new byte[Math.min(TEXT_LENGTH, length(keyText, 0, keyText.length))];
        System.arraycopy(keyText, 0, text, 0, text.length);
        System.arraycopy(text, 0, record, 0, text.length);
        System.arraycopy(host, 0, record, HOST_OFFSET, Math.min(8, length(host, 0, host.length)));
        System.arraycopy(sign(text, host, header), 0, record, SIGNATURE_OFFSET, SIGNATURE_LENGTH);
        final String digits = "0123456789ABCDEF";
        for (int i = 0; i < RECORD_LENGTH; i++) {
            out[2 * i] = (byte) digits.charAt((record[i] >> 4) & 15);
            out[2 * i + 1] = (byte) digits.charAt(record[i] & 15);
        }
    }

    /**
     * The code of this host: 8 upper-case hexadecimal digits of the SHA-256 of its name.
     */
    public static String hostCode() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            name = "localhost";
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.getBytes("UTF-8"));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(String.format("%02X", hash[i] & 255));
            }
            return code.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Checks the validity period of a time-limited key (types X and Z): 0 while today lies within
     * it, 9 before or after it. Other keys do not expire.
     */
    public static int checkExpiry(byte[] key) {
        if (!isXOrZ(key[5])) {
            return 0;
        }
        int issued = daysSince2000(key);
        int validDays = (key[12] - '0') * 10 + key[13] - '0';
        Calendar calendar = Calendar.getInstance();
        int today = (calendar.get(Calendar.YEAR) - 2000) * 365 + (calendar.get(Calendar.MONTH) + 1) * 30
                + calendar.get(Calendar.DAY_OF_MONTH);
        return today >= issued && today <= issued + validDays ? 0 : 9;
    }

    /**
     * The key's issue date (bytes 6-11, MMDDYY) in days since 2000.
     */
    public static int daysSince2000(byte[] key) {
        int month = (key[6] - '0') * 10 + key[7] - '0';
        int day = (key[8] - '0') * 10 + key[9] - '0';
        int year = (key[10] - '0') * 10 + key[11] - '0';
        return year * 365 + month * 30 + day;
    }

    /**
     * Normalizes key text in place from offset on: letters to upper case, separators ('-' and
     * white space) dropped, ending with a zero byte.
     */
    public static void normalizeBase32(byte[] text, int offset) {
        int out = offset;
        for (int i = offset; i < text.length && text[i] != 0; i++) {
            byte c = text[i];
            if (c == '-' || Character.isWhitespace(c)) {
                continue;
            }
            text[out++] = (byte) toUpperCase(c);
        }
        if (out < text.length) {
            text[out] = 0;
        }
    }

    /**
     * The text of count bytes from offset on, ending early at a zero byte.
     */
    public static String newString(byte[] bytes, int offset, int count) {
        return new String(bytes, offset, length(bytes, offset, count));
    }

    static int length(byte[] bytes, int offset, int count) {
        int n = 0;
        while (n < count && offset + n < bytes.length && bytes[offset + n] != 0) {
            n++;
        }
        return n;
    }

    public static int toUpperCase(byte c) {
        return c >= 'a' && c <= 'z' ? c - 32 : c;
    }

    public static boolean isDToG(int c) {
        return c >= 'D' && c <= 'G';
    }

    public static boolean isCFGT(byte c) {
        return c == 'C' || c == 'F' || c == 'G' || c == 'T';
    }

    public static boolean isXOrZ(byte c) {
        return c == 'X' || c == 'Z';
    }

    /**
     * Turns each header letter from first to last into the digit of its offset from first
     * (modulo 10), up to the header's first zero byte.
     */
    public static void addOffsetDigits(byte[] header, byte first, byte last) {
        for (int i = 0; i < header.length && header[i] != 0; i++) {
            if (header[i] >= first && header[i] <= last) {
                header[i] = (byte) ('0' + (header[i] - first) % 10);
            }
        }
    }
}

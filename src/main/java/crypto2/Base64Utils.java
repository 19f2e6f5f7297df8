package crypto2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

/**
 * Static byte, string, charset, hex and base64 helpers of the library (despite its name, most of
 * them are not base64). StringCodec extends it.
 */
public class Base64Utils {

    // ---- byte arrays ----

    /** A copy of the array; null stays null. */
    public static byte[] copyBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** length bytes of data from offset. */
    public static byte[] sliceBytes(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    /** length bytes of data from offset. */
    public static byte[] copyRange(byte[] data, int offset, int length) {
        return sliceBytes(data, offset, length);
    }

    /** length bytes of data from offset. */
    public static byte[] subarray(byte[] data, int offset, int length) {
        return sliceBytes(data, offset, length);
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** True when both hold the same DER bytes; the second may also be the base64 or PEM text of them. */
    public static boolean equalsEncoded(byte[] der, byte[] encoded) {
        if (Arrays.equals(der, encoded))
            return true;
        if (der == null || encoded == null || encoded.length == 0 || !isAsciiEquivalent(encoded))
            return false;
        try {
            String text = new String(encoded, StandardCharsets.ISO_8859_1);
            int p = text.indexOf("-----BEGIN ");
            if (p >= 0) {
                int q = text.indexOf('\n', p);
                return Arrays.equals(der, convertStringBytes(text.substring(q, text.indexOf("-----END ", q)).trim()));
            }
            return Arrays.equals(der, convertBytes(encoded));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when some byte has its high bit set (the data is not 7-bit text). */
    public static boolean containsHighBit(byte[] data) {
        for (int i = 0; i < data.length; i++)
            if ((data[i] & 0x80) != 0)
                return true;
        return false;
    }

    /** True when every byte before the first NUL is 7-bit ASCII. */
    public static boolean isAsciiEquivalent(byte[] data) {
        if (data == null)
            return false;
        for (int i = 0; i < data.length && data[i] != 0; i++)
            if ((data[i] & 0x80) != 0)
                return false;
        return true;
    }

    /** True when the data is base64 text: letters, digits, '+', '/', '=' and white space only. */
    public static boolean isBase64Ascii(byte[] data) {
        if (data == null || data.length == 0)
            return false;
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xff;
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '/' || c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t';
            if (!ok)
                return false;
        }
        return true;
    }

    // ---- integers in bytes ----

    /** Writes the low length bytes of value at offset, least significant first. */
    public static void packLongLittleEndian(long value, byte[] out, int offset, int length) {
        for (int i = 0; i < length; i++) {
            out[offset + i] = (byte) value;
            value = i < 7 ? value >>> 8 : 0;
        }
    }

    /** Reads length bytes at offset, least significant first. */
    public static long unpackLongFromEnd(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--)
            value = (value << 8) | (data[offset + i] & 0xff);
        return value;
    }

    /** Writes the low length bytes of value at offset, most significant first. */
    public static void packLongBigEndian(long value, byte[] out, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value = value >>> 8;
        }
    }

    /** Reads length bytes at offset, most significant first. */
    public static long unpackLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++)
            value = (value << 8) | (data[offset + i] & 0xff);
        return value;
    }

    /** Reads an unsigned integer of length bytes at offset, most significant first (network and DER order). */
    public static int unpackIntLe(byte[] data, int offset, int length) {
        return (int) unpackLong(data, offset, length);
    }

    /** value as length bytes, most significant first. */
    public static byte[] intToBytesLength(int value, int length) {
        byte[] out = new byte[length];
        packLongBigEndian(value & 0xffffffffL, out, 0, length);
        return out;
    }

    /** value as 4 bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return intToBytesLength(value, 4);
    }

    // ---- strings ----

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The text with null made empty and surrounding white space removed. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean equalsIgnoreCaseStr(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return equalsIgnoreCaseStr(a, b);
    }

    public static String substringRange(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static String substringFrom(String s, int start) {
        return s.substring(start);
    }

    public static String substringBuilder(CharSequence s, int start, int end) {
        return s.subSequence(start, end).toString();
    }

    /** value in decimal, padded with leading zeros to width digits. */
    public static String longToStringPadded(long value, int width) {
        StringBuilder sb = new StringBuilder(Long.toString(value));
        while (sb.length() < width)
            sb.insert(0, '0');
        return sb.toString();
    }

    public static int parseHexInt(String s) {
        return (int) Long.parseLong(s.trim(), 16);
    }

    public static long parseHexLong(String s) {
        return new java.math.BigInteger(s.trim(), 16).longValue();
    }

    public static String toHexInt(int value) {
        return Integer.toHexString(value);
    }

    /** value in hex, padded with zeros to digits, in upper case when upper is set. */
    public static String toHex(int value, int digits, boolean upper) {
        String hex = Integer.toHexString(value);
        while (hex.length() < digits)
            hex = "0" + hex;
        return upper ? hex.toUpperCase() : hex;
    }

    /** Splits text at any of the separator characters; trims the parts when trim is set, drops empty parts unless keepEmpty. */
    public static String[] splitString(String text, String separators, boolean trim, boolean keepEmpty) {
        Vector parts = new Vector();
        if (text != null) {
            if (separators == null || separators.length() == 0) {
                parts.addElement(trim ? text.trim() : text);
            } else {
                int start = 0;
                for (int i = 0; i <= text.length(); i++) {
                    if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
                        String part = text.substring(start, i);
                        if (trim)
                            part = part.trim();
                        if (keepEmpty || part.length() > 0)
                            parts.addElement(part);
                        start = i + 1;
                    }
                }
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /** Splits text at any of the separator characters, dropping empty parts; trims them when trim is set. */
    public static String[] split(String text, String separators, boolean trim) {
        return splitString(text, separators, trim, false);
    }

    /** Splits text at any of the separator characters, keeping empty parts. */
    public static String[] splitStringDefault(String text, String separators) {
        return splitString(text, separators, false, true);
    }

    // ---- strings and bytes ----

    /** The bytes of text in the platform charset. */
    public static byte[] getBytesDefault(String text) {
        return text.getBytes();
    }

    /** The bytes of text, one byte per character (ISO-8859-1). */
    public static byte[] getBytesEncoded(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The UTF-8 bytes of text. */
    public static byte[] getBytesAltEncoded(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The UTF-8 bytes of text. */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes of text in the named charset. */
    public static byte[] getBytesCharset(String text, String charset) throws ProtocolException {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
    }

    /** The bytes of text in the named charset; the platform charset when none is named. */
    public static byte[] getBytes(String text, String charset) {
        if (charset == null || charset.length() == 0)
            return text.getBytes();
        return getBytesCharset(text, charset);
    }

    public static String newStringDefault(byte[] data) {
        return new String(data);
    }

    public static String newStringRange(byte[] data, int offset, int length) {
        return new String(data, offset, length);
    }

    public static String newStringCharset(byte[] data, int offset, int length, String charset) throws ProtocolException {
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
    }

    public static String newStringWithCharset(byte[] data, String charset) {
        return newStringCharset(data, 0, data.length, charset);
    }

    /** The text of data, one character per byte (ISO-8859-1). */
    public static String newStringEncoded(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** The text of 7-bit data, one character per byte. */
    public static String isAsciiString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** The UTF-8 text of data up to its first NUL byte. */
    public static String newStringTrimNul(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0)
            end++;
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String stringFromBytes(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String stringFromRange(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /** The content bytes as a value for a property table: their UTF-8 text. */
    public static Object formatContent(byte[] data) {
        return toText(data);
    }

    // ---- base64, hex and PEM ----

    /** Base64 text of data. */
    public static String encodeAsciiString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The bytes of base64 text (white space allowed). */
    public static byte[] transformEncodedString(String text) {
        return convertStringBytes(text);
    }

    /** The bytes of base64 text (white space allowed). */
    public static byte[] convertStringBytes(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** The bytes of base64 text given as ASCII bytes (white space allowed). */
    public static byte[] convertBytes(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** Base64 of the UTF-8 bytes of text (mode 1, the form of an HTTP Basic credential). */
    public static String encode(int mode, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return new String(transformRange(mode == 1 ? 0 : mode, data, 0, data.length), StandardCharsets.ISO_8859_1);
    }

    /** Mode 1 decodes base64 text, any other mode encodes to base64 text; both over length bytes at offset. */
    public static byte[] transformRange(int mode, byte[] data, int offset, int length) {
        byte[] range = sliceBytes(data, offset, length);
        if (mode == 1)
            return convertBytes(range);
        return Base64.getEncoder().encode(range);
    }

    /** data as PEM: base64 in lines of 64 characters between BEGIN and END lines of the label. */
    public static byte[] encodeWrapped(byte[] data, String label) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data);
        String pem = "-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n";
        return pem.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The bytes of the first PEM block with the label in data; data itself when it holds none. */
    public static byte[] decodeWithMarker(byte[] data, String label) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        String begin = "-----BEGIN " + label + "-----";
        String end = "-----END " + label + "-----";
        int p = text.indexOf(begin);
        if (p < 0)
            return data;
        int e = text.indexOf(end, p + begin.length());
        if (e < 0)
            throw new ProtocolException(0, end);
        return convertStringBytes(text.substring(p + begin.length(), e).trim());
    }

    /** data in upper-case hex, the bytes separated by ':' (the form of a fingerprint). */
    public static byte[] encodeWithSeparator(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0)
                sb.append(':');
            String hex = Integer.toHexString(data[i] & 0xff).toUpperCase();
            if (hex.length() < 2)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

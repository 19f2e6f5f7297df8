/*
 * Keeps shared byte-array constants and small conversion helpers. The constants are built once at
 * class load by passing StringDecoder output through Base64Utils, in source order, with the two
 * static blocks running between them. The helpers join byte arrays and map between numeric codes
 * and strings for labels, locales and types. The name-to-id lookups throw ProtocolException on
 * unknown input, while getLocaleName, getTypeName and getLabel fall back to a string instead.
 * parseList splits a comma-separated string, honouring double quotes and backslash escapes.
 */
package crypto2;

import java.util.Vector;

import app.StringDecoder;

public class ByteUtils {
    /**
     * Built with getBytesDefault, unlike the LABEL_ fields, which all go through getBytesEncoded.
     */
    public static final byte[] EMPTY_BYTES = Base64Utils.getBytesDefault("");
    public static final byte[] LABEL_B = Base64Utils.getBytesEncoded(StringDecoder.decode(65,""));
    public static final byte[] LABEL_C = Base64Utils.getBytesEncoded(StringDecoder.decode(399,""));
    public static final byte[] LABEL_D = Base64Utils.getBytesEncoded(StringDecoder.decode(5,""));
    public static final byte[] LABEL_E = Base64Utils.getBytesEncoded(StringDecoder.decode(12,""));
    public static final byte[] LABEL_F = Base64Utils.getBytesEncoded(StringDecoder.decode(70,""));
    public static final byte[] LABEL_G = Base64Utils.getBytesEncoded(StringDecoder.decode(3,""));
    public static final byte[] LABEL_H = Base64Utils.getBytesEncoded(StringDecoder.decode(-7,""));
    public static final byte[] LABEL_I = Base64Utils.getBytesEncoded(StringDecoder.decode(297,""));
    public static final byte[] LABEL_J = Base64Utils.getBytesEncoded(StringDecoder.decode(4,""));
    // Results are discarded.
    static {
        // Java runs static initializers and field initializers in source order, so these calls run
        // after LABEL_J is set and before LABEL_K. Any side effects they have happen at that point
        // in class loading.
        Base64Utils.getBytesEncoded(StringDecoder.decode(4,""));
        Base64Utils.getBytesEncoded(StringDecoder.decode(141,""));
        Base64Utils.getBytesEncoded(StringDecoder.decode(6,""));
        Base64Utils.getBytesEncoded(StringDecoder.decode(1961,""));
    }
    public static final byte[] LABEL_K = Base64Utils.getBytesEncoded(StringDecoder.decode(12,""));
    // Result is discarded.
    static {
        Base64Utils.getBytesEncoded(StringDecoder.decode(5,""));
    }
    public static final byte[] LABEL_L = Base64Utils.getBytesEncoded(StringDecoder.decode(795,""));
    public static final byte[] LABEL_M = Base64Utils.getBytesEncoded(StringDecoder.decode(55,""));
    public static final byte[] LABEL_N = Base64Utils.getBytesEncoded(StringDecoder.decode(3127,""));
    public static final byte[] LABEL_O = Base64Utils.getBytesEncoded(StringDecoder.decode(-15,""));
    public static final byte[] LABEL_P = Base64Utils.getBytesEncoded(StringDecoder.decode(9,""));
    public static final byte[] LABEL_Q = Base64Utils.getBytesEncoded(StringDecoder.decode(-79,""));
    public static final byte[] LABEL_R = Base64Utils.getBytesEncoded(StringDecoder.decode(51,""));
    public static final byte[] LABEL_S = Base64Utils.getBytesEncoded(StringDecoder.decode(28,""));
    public static final byte[] LABEL_T = Base64Utils.getBytesEncoded(StringDecoder.decode(30,""));
    /**
     * These three are zero-length array literals, not decoded values, so they do not depend on
     * StringDecoder.
     */
    public static final byte[] LABEL_U = {};
    public static final byte[] LABEL_V = {};
    public static final byte[] LABEL_W = {};

    /**
     * When one side is empty, the other argument array itself is returned rather than a new array,
     * so the caller may get back an array it already holds. If both are empty, the result is one.
     * For lengths 3 and 2, a new array of 5 is built with another copied in at offset 3.
     */
    public static byte[] concat(byte[] one, byte[] another) {
        if (another.length == 0)
            return one;
        if (one.length == 0)
            return another;
        byte[] ret = new byte[one.length + another.length];
        System.arraycopy(one, 0, ret, 0, one.length);
        System.arraycopy(another, 0, ret, one.length, another.length);
        return ret;
    }
    /**
     * Unlike concat, this always allocates a fresh array, even when some inputs are empty. For
     * lengths 2, 0 and 4, other lands at offset 2 in an array of 6.
     */
    public static byte[] concat3(byte[] one, byte[] another, byte[] other) {
        byte[] ret = new byte[one.length + another.length + other.length];
        System.arraycopy(one, 0, ret, 0, one.length);
        System.arraycopy(another, 0, ret, one.length, another.length);
        System.arraycopy(other, 0, ret, one.length + another.length, other.length);
        return ret;
    }
    public static String getLabel(int bits, boolean isBinder) {
        // This check runs before the switch, so bits 1 with isBinder true gets its own string.
        // Bits 1 with isBinder false matches no case and takes the default after the switch.
        if ((1 == bits) && isBinder) {
            return StringDecoder.decode("",118);
        }
        switch (bits) {
            case 0:
                return StringDecoder.decode("",-40);
            case 10:
                return StringDecoder.decode("",98);
            case 20:
                return StringDecoder.decode("",27);
            case 21:
                return StringDecoder.decode("",146);
            case 22:
                return StringDecoder.decode("",703);
            case 30:
                return StringDecoder.decode("",3);
            case 40:
                return StringDecoder.decode("",-92);
            case 41:
                return StringDecoder.decode("",4);
            case 42:
                return StringDecoder.decode("",429);
            case 43:
                return StringDecoder.decode("",1475);
            case 44:
                return StringDecoder.decode("",1521);
            case 45:
                return StringDecoder.decode("",160);
            case 46:
                return StringDecoder.decode("",56);
            case 47:
                return StringDecoder.decode("",50);
            case 48:
                return StringDecoder.decode("",93);
            case 49:
                return StringDecoder.decode("",-119);
            case 50:
                return StringDecoder.decode("",34);
            case 51:
                return StringDecoder.decode("",429);
            case 60:
                return StringDecoder.decode("",39);
            case 70:
                return StringDecoder.decode("",189);
            case 71:
                return StringDecoder.decode("",6);
            case 80:
                return StringDecoder.decode("",1647);
            case 90:
                return StringDecoder.decode("",5);
            case 100:
                return StringDecoder.decode("",37);
        }
        // Any bits value not listed above, including negatives, lands here.
        return StringDecoder.decode("",36);
    }
    public static boolean isFlagByte(byte algoByte) {
        // The range is inclusive, 0x14 through 0x17 (20 to 23). Because byte is signed, values
        // from 0x80 up are negative and never match. For example, 0x15 gives true and 0x18 gives
        // false.
        return (algoByte >= 0x14) && (algoByte <= 0x17);
    }
    /**
     * Uses a small state machine over each character. Inside quotes, a backslash makes the next
     * character literal and a double quote ends quoting. Outside quotes, a comma ends an item, and
     * a backslash starts an escape. For example, x, "y,z" gives [x, y,z].
     */
    public static Vector parseList(String str) {
        Vector ret = new Vector();
        String current = "";
        String encodedInt = "";
        boolean hasEscape = false;
        boolean inQuotes = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (inQuotes) {
                if (hasEscape) {
                    // Inside quotes, any character after a backslash is kept as-is, including a
                    // quote or backslash.
                    current += c;
                    hasEscape = false;
                }
                else {
                    if (c == '\\') {
                        hasEscape = true;
                    }
                    else {
                        if (c == '"') {
                            inQuotes = false;
                        }
                        else {
                            current += c;
                        }
                    }
                }
            }
            else {
                if (hasEscape) {
                    // After a backslash outside quotes, one of these punctuation characters is
                    // taken literally and ends the escape at once.
                    if ((c == ',') || (c == '=') || (c == '+') || (c == '<') || (c == '>') || (c == '#') || (c == ':') || (c == ';') || (c == '\\') || (c == '"')) {
                        current += c;
                        hasEscape = false;
                    }
                    else {
                        // otherwise: a hex digit of an escaped character code
                        encodedInt += c;
                        // Hex digits collect in encodedInt until there are two, which are then
                        // read as one character code. For example, \41 collects 4 then 1, giving
                        // (char) 0x41. A non-hex digit makes Integer.parseInt throw
                        // NumberFormatException.
                        if (encodedInt.length() >= 2) {
                            current += (char) (Integer.parseInt(encodedInt, 16));
                            encodedInt = "";
                            hasEscape = false;
                        }
                    }
                }
                else {
                    if (c == ',') {
                        // trim runs on the whole collected item, so leading and trailing spaces
                        // are stripped even if they were inside quotes. An empty item before a
                        // comma is still added, so ",a" yields an empty string and then a.
                        ret.add(current.trim());
                        current = "";
                    }
                    else {
                        if (c == '\\') {
                            hasEscape = true;
                            // Clears any leftover digit so each escape starts its hex count from
                            // zero.
                            encodedInt = "";
                        }
                        else {
                            if (c == '"') {
                                inQuotes = true;
                            }
                            else {
                                current += c;
                            }
                        }
                    }
                }
            }
        }
        // A trailing empty item is not added, so "a," yields only a, and an empty input yields an
        // empty Vector. A backslash or a lone hex digit still pending at the end is dropped.
        if (current.length() > 0)
            ret.add(current.trim());
        return ret;
    }
    public static int getLocaleId(String name) {
        // Names are tested in order and the first match wins. Only this first test goes through
        // Base64Utils.equalsIgnoreCaseStr; the rest use String.equalsIgnoreCase.
        if (Base64Utils.equalsIgnoreCaseStr(name, StringDecoder.decode("",665))) {
            return 0x0401;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",-5))) {
            return 0x0501;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",159))) {
            return 0x0601;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",2835))) {
            return 0x0403;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",168))) {
            return 0x0503;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",154))) {
            return 0x0603;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",-39))) {
            return 0x0804;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",567))) {
            return 0x0805;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",148))) {
            return 0x0806;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",-23))) {
            return 0x0807;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode("",625))) {
            return 0x0808;
        }
        // No silent default is given: an unmatched name raises ProtocolException with the name
        // appended to the message.
        throw new ProtocolException(StringDecoder.decode("",5) + name);
    }
    /**
     * Checks the same eleven ids that getLocaleId can return.
     */
    public static String getLocaleName(int id) {
        if (id == 0x0401) {
            return StringDecoder.decode("",13);
        }
        if (id == 0x0501) {
            return StringDecoder.decode("",-65);
        }
        if (id == 0x0601) {
            return StringDecoder.decode("",6);
        }
        if (id == 0x0403) {
            return StringDecoder.decode("",6);
        }
        if (id == 0x0503) {
            return StringDecoder.decode("",12);
        }
        if (id == 0x0603) {
            return StringDecoder.decode("",-2);
        }
        if (id == 0x0804) {
            return StringDecoder.decode("",6);
        }
        if (id == 0x0805) {
            return StringDecoder.decode("",6);
        }
        if (id == 0x0806) {
            return StringDecoder.decode("",4);
        }
        if (id == 0x0807) {
            return StringDecoder.decode("",52);
        }
        if (id == 0x0808) {
            return StringDecoder.decode("",387);
        }
        // Unknown ids do not throw, unlike getLocaleId; they come back as their decimal text, so
        // 1234 gives "1234".
        return id + "";
    }
    public static String getLocaleLabel(int id) {
        switch (id) {
            // Also accepts 513 (0x0201), 515 (0x0203) and 2057 to 2059 (0x0809 to 0x080B), which
            // getLocaleId never returns.
            case 513:
                return StringDecoder.decode(779,"");
            case 515:
                return StringDecoder.decode(-71,"");
            case 0x0401:
                return StringDecoder.decode(-74,"");
            case 0x0501:
                return StringDecoder.decode(112,"");
            case 0x0601:
                return StringDecoder.decode(183,"");
            case 0x0403:
                return StringDecoder.decode(1071,"");
            case 0x0503:
                return StringDecoder.decode(-24,"");
            case 0x0603:
                return StringDecoder.decode(146,"");
            case 0x0804:
            // Case fall-through makes each pair here, for example 0x0804 and 2057, share one
            // label.
            case 2057:
                return StringDecoder.decode(3,"");
            case 0x0805:
            case 2058:
                return StringDecoder.decode(837,"");
            case 0x0806:
            case 2059:
                return StringDecoder.decode(65,"");
            case 0x0807:
            case 0x0808:
                return "";
            default:
                // Any id outside the cases above throws ProtocolException with the id appended.
                throw new ProtocolException(StringDecoder.decode(1833,"") + id);
        }
    }
    /**
     * Ten names map to ids in two groups: 0x0100 to 0x0104, and the small values 0x17, 0x18, 0x19,
     * 0x1d and 0x1e. Names are checked in order, and the first match wins.
     */
    public static int getTypeId(String name) {
        if (Base64Utils.equalsIgnoreCaseStr(name, StringDecoder.decode(44,""))) {
            return 0x0100;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(106,""))) {
            return 0x0101;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(132,""))) {
            return 0x0102;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(2695,""))) {
            return 0x0103;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(-72,""))) {
            return 0x0104;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(32,""))) {
            return 0x17;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(6,""))) {
            return 0x18;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(26,""))) {
            return 0x19;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(-19,""))) {
            return 0x1d;
        }
        if (name.equalsIgnoreCase(StringDecoder.decode(3717,""))) {
            return 0x1e;
        }
        // An unknown name throws instead of returning a default id.
        throw new ProtocolException(StringDecoder.decode(188,"") + name);
    }
    public static String getTypeName(int id) {
        if (id == 0x0100) {
            return StringDecoder.decode(1519,"");
        }
        if (id == 0x0101) {
            return StringDecoder.decode(299,"");
        }
        if (id == 0x0102) {
            return StringDecoder.decode(37,"");
        }
        if (id == 0x0103) {
            return StringDecoder.decode(1131,"");
        }
        if (id == 0x0104) {
            return StringDecoder.decode(3,"");
        }
        if (id == 0x17) {
            return StringDecoder.decode(48,"");
        }
        if (id == 0x18) {
            return StringDecoder.decode(162,"");
        }
        if (id == 0x19) {
            return StringDecoder.decode(51,"");
        }
        if (id == 0x1d) {
            return StringDecoder.decode(2295,"");
        }
        if (id == 0x1e) {
            return StringDecoder.decode(14,"");
        }
        // Unknown ids get a decoded prefix followed by the decimal id, so this never throws.
        return StringDecoder.decode(180,"") + id;
    }
    /**
     * Covers only eight of the ten ids that getTypeId returns. Passing 0x1d or 0x1e, or any other
     * unlisted id, reaches the ProtocolException at the end.
     */
    public static int getTypeFlags(int id) {
        if (id == 0x0100) {
            // The 0x01xx ids map to rising values from 0x0800 to 0x2000, while the small ids map
            // to 0x100, 0x180 and 0x209.
            return 0x0800;
        }
        if (id == 0x0101) {
            return 0x0c00;
        }
        if (id == 0x0102) {
            return 0x1000;
        }
        if (id == 0x0103) {
            return 0x1800;
        }
        if (id == 0x0104) {
            return 0x2000;
        }
        if (id == 0x17) {
            return 0x100;
        }
        if (id == 0x18) {
            return 0x180;
        }
        if (id == 0x19) {
            return 0x209;
        }
        throw new ProtocolException(StringDecoder.decode(5,"") + id);
    }
}

package crypto2;

import java.util.Vector;

import strings.StringPool;

public class ByteUtils {
    public static final byte[] EMPTY_BYTES = StringUtil.getBytesDefault("");
    public static final byte[] LABEL_B = StringUtil.getBytesEncoded(StringPool.get(65,""));
    public static final byte[] LABEL_C = StringUtil.getBytesEncoded(StringPool.get(399,""));
    public static final byte[] LABEL_D = StringUtil.getBytesEncoded(StringPool.get(5,""));
    public static final byte[] LABEL_E = StringUtil.getBytesEncoded(StringPool.get(12,""));
    public static final byte[] LABEL_F = StringUtil.getBytesEncoded(StringPool.get(70,""));
    public static final byte[] LABEL_G = StringUtil.getBytesEncoded(StringPool.get(3,""));
    public static final byte[] LABEL_H = StringUtil.getBytesEncoded(StringPool.get(-7,""));
    public static final byte[] LABEL_I = StringUtil.getBytesEncoded(StringPool.get(297,""));
    public static final byte[] LABEL_J = StringUtil.getBytesEncoded(StringPool.get(4,""));
    // Results are discarded.
    static {
        StringUtil.getBytesEncoded(StringPool.get(4,""));
        StringUtil.getBytesEncoded(StringPool.get(141,""));
        StringUtil.getBytesEncoded(StringPool.get(6,""));
        StringUtil.getBytesEncoded(StringPool.get(1961,""));
    }
    public static final byte[] LABEL_K = StringUtil.getBytesEncoded(StringPool.get(12,""));
    // Result is discarded.
    static {
        StringUtil.getBytesEncoded(StringPool.get(5,""));
    }
    public static final byte[] LABEL_L = StringUtil.getBytesEncoded(StringPool.get(795,""));
    public static final byte[] LABEL_M = StringUtil.getBytesEncoded(StringPool.get(55,""));
    public static final byte[] LABEL_N = StringUtil.getBytesEncoded(StringPool.get(3127,""));
    public static final byte[] LABEL_O = StringUtil.getBytesEncoded(StringPool.get(-15,""));
    public static final byte[] LABEL_P = StringUtil.getBytesEncoded(StringPool.get(9,""));
    public static final byte[] LABEL_Q = StringUtil.getBytesEncoded(StringPool.get(-79,""));
    public static final byte[] LABEL_R = StringUtil.getBytesEncoded(StringPool.get(51,""));
    public static final byte[] LABEL_S = StringUtil.getBytesEncoded(StringPool.get(28,""));
    public static final byte[] LABEL_T = StringUtil.getBytesEncoded(StringPool.get(30,""));
    public static final byte[] LABEL_U = {};
    public static final byte[] LABEL_V = {};
    public static final byte[] LABEL_W = {};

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
    public static byte[] concat3(byte[] one, byte[] another, byte[] other) {
        byte[] ret = new byte[one.length + another.length + other.length];
        System.arraycopy(one, 0, ret, 0, one.length);
        System.arraycopy(another, 0, ret, one.length, another.length);
        System.arraycopy(other, 0, ret, one.length + another.length, other.length);
        return ret;
    }
    public static String getLabel(int bits, boolean isBinder) {
        if ((1 == bits) && isBinder) {
            return StringPool.lookup("",118);
        }
        switch (bits) {
            case 0:
                return StringPool.lookup("",-40);
            case 10:
                return StringPool.lookup("",98);
            case 20:
                return StringPool.lookup("",27);
            case 21:
                return StringPool.lookup("",146);
            case 22:
                return StringPool.lookup("",703);
            case 30:
                return StringPool.lookup("",3);
            case 40:
                return StringPool.lookup("",-92);
            case 41:
                return StringPool.lookup("",4);
            case 42:
                return StringPool.lookup("",429);
            case 43:
                return StringPool.lookup("",1475);
            case 44:
                return StringPool.lookup("",1521);
            case 45:
                return StringPool.lookup("",160);
            case 46:
                return StringPool.lookup("",56);
            case 47:
                return StringPool.lookup("",50);
            case 48:
                return StringPool.lookup("",93);
            case 49:
                return StringPool.lookup("",-119);
            case 50:
                return StringPool.lookup("",34);
            case 51:
                return StringPool.lookup("",429);
            case 60:
                return StringPool.lookup("",39);
            case 70:
                return StringPool.lookup("",189);
            case 71:
                return StringPool.lookup("",6);
            case 80:
                return StringPool.lookup("",1647);
            case 90:
                return StringPool.lookup("",5);
            case 100:
                return StringPool.lookup("",37);
        }
        return StringPool.lookup("",36);
    }
    public static boolean isFlagByte(byte algoByte) {
        return (algoByte >= 0x14) && (algoByte <= 0x17);
    }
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
                    if ((c == ',') || (c == '=') || (c == '+') || (c == '<') || (c == '>') || (c == '#') || (c == ':') || (c == ';') || (c == '\\') || (c == '"')) {
                        current += c;
                        hasEscape = false;
                    }
                    else {
                        // otherwise: a hex digit of an escaped character code
                        encodedInt += c;
                        if (encodedInt.length() >= 2) {
                            current += (char) (Integer.parseInt(encodedInt, 16));
                            encodedInt = "";
                            hasEscape = false;
                        }
                    }
                }
                else {
                    if (c == ',') {
                        ret.add(current.trim());
                        current = "";
                    }
                    else {
                        if (c == '\\') {
                            hasEscape = true;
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
        if (current.length() > 0)
            ret.add(current.trim());
        return ret;
    }
    public static int getLocaleId(String name) {
        if (StringUtil.equalsIgnoreCaseStr(name, StringPool.lookup("",665))) {
            return 0x0401;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",-5))) {
            return 0x0501;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",159))) {
            return 0x0601;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",2835))) {
            return 0x0403;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",168))) {
            return 0x0503;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",154))) {
            return 0x0603;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",-39))) {
            return 0x0804;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",567))) {
            return 0x0805;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",148))) {
            return 0x0806;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",-23))) {
            return 0x0807;
        }
        if (name.equalsIgnoreCase(StringPool.lookup("",625))) {
            return 0x0808;
        }
        throw new ProtocolException(StringPool.lookup("",5) + name);
    }
    public static String getLocaleName(int id) {
        if (id == 0x0401) {
            return StringPool.lookup("",13);
        }
        if (id == 0x0501) {
            return StringPool.lookup("",-65);
        }
        if (id == 0x0601) {
            return StringPool.lookup("",6);
        }
        if (id == 0x0403) {
            return StringPool.lookup("",6);
        }
        if (id == 0x0503) {
            return StringPool.lookup("",12);
        }
        if (id == 0x0603) {
            return StringPool.lookup("",-2);
        }
        if (id == 0x0804) {
            return StringPool.lookup("",6);
        }
        if (id == 0x0805) {
            return StringPool.lookup("",6);
        }
        if (id == 0x0806) {
            return StringPool.lookup("",4);
        }
        if (id == 0x0807) {
            return StringPool.lookup("",52);
        }
        if (id == 0x0808) {
            return StringPool.lookup("",387);
        }
        return id + "";
    }
    public static String getLocaleLabel(int id) {
        switch (id) {
            case 513:
                return StringPool.get(779,"");
            case 515:
                return StringPool.get(-71,"");
            case 0x0401:
                return StringPool.get(-74,"");
            case 0x0501:
                return StringPool.get(112,"");
            case 0x0601:
                return StringPool.get(183,"");
            case 0x0403:
                return StringPool.get(1071,"");
            case 0x0503:
                return StringPool.get(-24,"");
            case 0x0603:
                return StringPool.get(146,"");
            case 0x0804:
            case 2057:
                return StringPool.get(3,"");
            case 0x0805:
            case 2058:
                return StringPool.get(837,"");
            case 0x0806:
            case 2059:
                return StringPool.get(65,"");
            case 0x0807:
            case 0x0808:
                return "";
            default:
                throw new ProtocolException(StringPool.get(1833,"") + id);
        }
    }
    public static int getTypeId(String name) {
        if (StringUtil.equalsIgnoreCaseStr(name, StringPool.get(44,""))) {
            return 0x0100;
        }
        if (name.equalsIgnoreCase(StringPool.get(106,""))) {
            return 0x0101;
        }
        if (name.equalsIgnoreCase(StringPool.get(132,""))) {
            return 0x0102;
        }
        if (name.equalsIgnoreCase(StringPool.get(2695,""))) {
            return 0x0103;
        }
        if (name.equalsIgnoreCase(StringPool.get(-72,""))) {
            return 0x0104;
        }
        if (name.equalsIgnoreCase(StringPool.get(32,""))) {
            return 0x17;
        }
        if (name.equalsIgnoreCase(StringPool.get(6,""))) {
            return 0x18;
        }
        if (name.equalsIgnoreCase(StringPool.get(26,""))) {
            return 0x19;
        }
        if (name.equalsIgnoreCase(StringPool.get(-19,""))) {
            return 0x1d;
        }
        if (name.equalsIgnoreCase(StringPool.get(3717,""))) {
            return 0x1e;
        }
        throw new ProtocolException(StringPool.get(188,"") + name);
    }
    public static String getTypeName(int id) {
        if (id == 0x0100) {
            return StringPool.get(1519,"");
        }
        if (id == 0x0101) {
            return StringPool.get(299,"");
        }
        if (id == 0x0102) {
            return StringPool.get(37,"");
        }
        if (id == 0x0103) {
            return StringPool.get(1131,"");
        }
        if (id == 0x0104) {
            return StringPool.get(3,"");
        }
        if (id == 0x17) {
            return StringPool.get(48,"");
        }
        if (id == 0x18) {
            return StringPool.get(162,"");
        }
        if (id == 0x19) {
            return StringPool.get(51,"");
        }
        if (id == 0x1d) {
            return StringPool.get(2295,"");
        }
        if (id == 0x1e) {
            return StringPool.get(14,"");
        }
        return StringPool.get(180,"") + id;
    }
    public static int getTypeFlags(int id) {
        if (id == 0x0100) {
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
        throw new ProtocolException(StringPool.get(5,"") + id);
    }
}

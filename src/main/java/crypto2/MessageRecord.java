package crypto2;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The JOSE header of a JWE message (RFC 7516, section 4; algorithms of RFC 7518): the
 * key-management algorithm ({@link #type}), the content-encryption algorithm ({@link #kind})
 * and the other header parameters, with their JSON form.
 */
public class MessageRecord {
    /** Key-management algorithms ("alg"), in the order of RFC 7518, table 4.1. */
    public static final String[] TYPE_NAMES = {
        "RSA1_5", "RSA-OAEP", "RSA-OAEP-256", "A128KW", "A192KW", "A256KW", "dir",
        "ECDH-ES", "ECDH-ES+A128KW", "ECDH-ES+A192KW", "ECDH-ES+A256KW",
        "A128GCMKW", "A192GCMKW", "A256GCMKW",
        "PBES2-HS256+A128KW", "PBES2-HS384+A192KW", "PBES2-HS512+A256KW"};
    /** Content-encryption algorithms ("enc"), in the order of RFC 7518, table 5.1. */
    public static final String[] KIND_NAMES = {
        "A128CBC-HS256", "A192CBC-HS384", "A256CBC-HS512", "A128GCM", "A192GCM", "A256GCM"};
    /** Content-encryption key length in bytes, by kind. */
    public static final int[] KIND_LENGTHS = {32, 48, 64, 16, 24, 32};
    /** EC curve names ("crv") of key types 0, 1 and 2. */
    public static final String[] CURVE_NAMES = {"P-256", "P-384", "P-521"};

    /** Key-management algorithm, an index of TYPE_NAMES (-1 unknown). */
    public int type;
    /** Content-encryption algorithm, an index of KIND_NAMES (-1 unknown). */
    public int kind;
    /** Agreement PartyUInfo ("apu"). */
    public TextBuffer payload = new TextBuffer();
    /** Agreement PartyVInfo ("apv"). */
    public TextBuffer trailer2 = new TextBuffer();
    /** Password. */
    public TextBuffer keyBuf = new TextBuffer();
    /** Media type of the message ("typ"). */
    public TextBuffer format = new TextBuffer();
    /** Initialization vector of AES-GCM key wrapping ("iv"). */
    public TextBuffer ivData = new TextBuffer();
    /** Authentication tag of AES-GCM key wrapping ("tag"). */
    public TextBuffer tagData = new TextBuffer();
    /** PBES2 salt input ("p2s"). */
    public Accumulator salt = new Accumulator();
    /** PBES2 count ("p2c"). */
    public int iterationCount;
    /** Ephemeral public key of ECDH-ES ("epk"). */
    public BufferState senderKey = new BufferState();
    /** Other header parameters (ParamPair: name, value, JSON value type). */
    public Vector items = new Vector();
    /** The protected header as received (base64url), the additional data of decryption. */
    public String typeName = "";

    public String option = "";        // zip
    public String source = "";        // jku
    public String reference = "";     // jwk
    public String identifier = "";    // kid
    public String location = "";      // x5u
    public String chain = "";         // x5c
    public String digest = "";        // x5t
    public String altDigest = "";     // x5t#S256
    public String contentLabel = "";  // cty
    public String criticalList = "";  // crit

    public MessageRecord() {
        reset();
    }

    /** Clears every parameter; the algorithms go back to RSA1_5 and A128CBC-HS256. */
    public void reset() {
        type = 0;
        kind = 0;
        payload.clear();
        trailer2.clear();
        keyBuf.clear();
        format.clear();
        ivData.clear();
        tagData.clear();
        salt.reset();
        iterationCount = 0;
        senderKey.resetAll();
        items.clear();
        typeName = "";
        option = source = reference = identifier = location = chain = "";
        digest = altDigest = contentLabel = criticalList = "";
    }

    // ---- algorithm groups ----

    /** PBES2 key encryption. */
    public boolean isPbes2() {
        return type >= 14 && type <= 16;
    }

    /** RSA key encryption. */
    public boolean isRsa() {
        return type >= 0 && type <= 2;
    }

    /** ECDH-ES key agreement (direct or with AES key wrapping). */
    public boolean isEcdhEs() {
        return type >= 7 && type <= 10;
    }

    /** AES key wrapping. */
    public boolean isAesKeyWrap() {
        return type >= 3 && type <= 5;
    }

    /** AES-GCM key wrapping. */
    public boolean isAesGcmKeyWrap() {
        return type >= 11 && type <= 13;
    }

    /** Direct encryption with a shared key ("dir"). */
    public boolean isDirect() {
        return type == 6;
    }

    /** Whether both algorithms are known and the parameters their algorithm needs are there. */
    public boolean isValid() {
        if (type < 0 || type >= TYPE_NAMES.length || kind < 0 || kind >= KIND_NAMES.length)
            return false;
        if (isEcdhEs())
            return senderKey.primary.hasPublicKey();
        if (isAesGcmKeyWrap())
            return ivData.length() > 0 && tagData.length() > 0;
        if (isPbes2())
            return salt.size() > 0 && iterationCount > 0;
        return true;
    }

    // ---- names ----

    /** The key-management algorithm name. */
    public String getType() {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
    }

    /** The content-encryption algorithm name. */
    public String getKindLabel() {
        return kind >= 0 && kind < KIND_NAMES.length ? KIND_NAMES[kind] : "";
    }

    /** The key id ("kid"). */
    public String getKeyId() {
        return identifier;
    }

    /** The media type ("typ"). */
    public String getMediaType() {
        return format.text();
    }

    /** The content-encryption key length in bytes. */
    public int getLength() {
        return kind >= 0 && kind < KIND_LENGTHS.length ? KIND_LENGTHS[kind] : 0;
    }

    public void parseType(String name) {
        type = indexOf(TYPE_NAMES, name);
    }

    public void parseKind(String name) {
        kind = indexOf(KIND_NAMES, name);
    }

    public static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name))
                return i;
        }
        return -1;
    }

    // ---- parameters read from a received header ----

    public void setTypeName(String encodedHeader) {
        typeName = encodedHeader;
    }

    public void setOption(String value) {
        option = value;
    }

    public void setSource(String value) {
        source = value;
    }

    public void setReference(String value) {
        reference = value;
    }

    public void setIdentifier(String value) {
        identifier = value;
    }

    public void setLocation(String value) {
        location = value;
    }

    public void setChain(String value) {
        chain = value;
    }

    public void setDigest(String value) {
        digest = value;
    }

    public void setAltDigest(String value) {
        altDigest = value;
    }

    public void setTypeLabel(String value) {
        format.set(value);
    }

    public void setContentLabel(String value) {
        contentLabel = value;
    }

    public void setCriticalList(String value) {
        criticalList = value;
    }

    public void setSeedBytes(byte[] value) {
        salt.reset();
        salt.append(value);
    }

    public void setCount(int value) {
        iterationCount = value;
    }

    public void setInfoBytes(byte[] value) {
        ivData.setBytes(value);
    }

    public void setExtraInfoBytes(byte[] value) {
        tagData.setBytes(value);
    }

    public void setCheckBytes(byte[] value) {
        trailer2.setBytes(value);
    }

    public void addEntry(String name, String value, int valueType) {
        addParam(items, name, value, valueType);
    }

    /** Adds a header parameter (JSON value type 2 is a string; the others are written as they are). */
    public static void addParam(Vector params, String name, String value, int valueType) {
        ParamPair pair = new ParamPair();
        pair.first.set(name);
        pair.second.set(value);
        pair.version = valueType;
        params.add(pair);
    }

    /** Sets a parameter buffer from a property value. */
    public static void copyValue(String value, TextBuffer out) {
        out.set(value);
    }

    /** Reads the ephemeral public key ("epk", a JWK) of the header the parser holds into key. */
    public static void readKey(TerminalSession parser, BufferState key) {
        ScreenState header = new ScreenState(parser, null);
        header.loadText(parser.pendingText);
        ScreenState.Node jwk = lastMember(header.root, "epk");
        if (jwk == null || jwk.type != ScreenState.Node.OBJECT)
            throw new ProtocolException(105, "epk");
        int curve = indexOf(CURVE_NAMES, scalarText(lastMember(jwk, "crv")));
        String xText = scalarText(lastMember(jwk, "x"));
        String yText = scalarText(lastMember(jwk, "y"));
        if (curve < 0 || xText == null || yText == null)
            throw new ProtocolException(105, "epk");
        TextBuffer x = new TextBuffer();
        TextBuffer y = new TextBuffer();
        Utils.decodeInto(xText, x);
        Utils.decodeInto(yText, y);
        key.resetAll();
        key.primary.keyType = curve;
        key.primary.publicX = Block.fitToLength(x.toBytes(), Block.keySizeOf(curve));
        key.primary.publicY = Block.fitToLength(y.toBytes(), Block.keySizeOf(curve));
    }

    /** The last member of an object node with that name (as an object read into a table keeps it); null when none. */
    private static ScreenState.Node lastMember(ScreenState.Node object, String name) {
        ScreenState.Node found = null;
        for (int i = 0; object != null && object.type == ScreenState.Node.OBJECT && i < object.children.size(); i++) {
            ScreenState.Node child = (ScreenState.Node) object.children.elementAt(i);
            if (child.name.equals(name))
                found = child;
        }
        return found;
    }

    /** The text of a string, number, boolean or null node; null for an object, an array or no node. */
    private static String scalarText(ScreenState.Node node) {
        return node == null || node.type == ScreenState.Node.OBJECT || node.type == ScreenState.Node.ARRAY ? null : node.text;
    }

    // ---- JSON form ----

    /** The header as JSON text. */
    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        member(json, "alg", quote(getType()));
        member(json, "enc", quote(getKindLabel()));
        if (option.length() > 0)
            member(json, "zip", quote(option));
        if (source.length() > 0)
            member(json, "jku", quote(source));
        if (reference.length() > 0)
            member(json, "jwk", raw(reference));
        if (identifier.length() > 0)
            member(json, "kid", quote(identifier));
        if (location.length() > 0)
            member(json, "x5u", quote(location));
        if (chain.length() > 0)
            member(json, "x5c", raw(chain));
        if (digest.length() > 0)
            member(json, "x5t", quote(digest));
        if (altDigest.length() > 0)
            member(json, "x5t#S256", quote(altDigest));
        if (format.length() > 0)
            member(json, "typ", quote(format.text()));
        if (contentLabel.length() > 0)
            member(json, "cty", quote(contentLabel));
        if (criticalList.length() > 0)
            member(json, "crit", raw(criticalList));
        if (isEcdhEs()) {
            Block k = senderKey.primary;
            if (k.hasPublicKey() && k.keyType >= 0 && k.keyType < CURVE_NAMES.length) {
                member(json, "epk", "{\"kty\":\"EC\",\"crv\":" + quote(CURVE_NAMES[k.keyType])
                        + ",\"x\":" + quote(base64url(k.publicX)) + ",\"y\":" + quote(base64url(k.publicY)) + "}");
            }
            if (payload.length() > 0)
                member(json, "apu", quote(base64url(payload.toBytes())));
            if (trailer2.length() > 0)
                member(json, "apv", quote(base64url(trailer2.toBytes())));
        }
        if (isAesGcmKeyWrap()) {
            member(json, "iv", quote(base64url(ivData.toBytes())));
            member(json, "tag", quote(base64url(tagData.toBytes())));
        }
        if (isPbes2()) {
            member(json, "p2s", quote(base64url(salt.toBytes())));
            member(json, "p2c", Integer.toString(iterationCount));
        }
        for (int i = 0; i < items.size(); i++) {
            ParamPair p = (ParamPair) items.get(i);
            member(json, p.first.text(), p.version == 2 ? quote(p.second.text()) : raw(p.second.text()));
        }
        return json.append('}').toString();
    }

    /** Appends the header as base64url text, the first part of the compact serialization. */
    public void writeTo(TextBuffer out) {
        byte[] json = toString().getBytes(StandardCharsets.UTF_8);
        Utils.encode(json, 0, json.length, out);
    }

    private static String base64url(byte[] data) {
        TextBuffer t = new TextBuffer();
        if (data != null)
            Utils.encode(data, 0, data.length, t);
        return t.text();
    }

    private static void member(StringBuilder json, String name, String value) {
        if (json.length() > 1)
            json.append(',');
        json.append(quote(name)).append(':').append(value);
    }

    private static String raw(String value) {
        String v = value.trim();
        return v.length() > 0 ? v : "null";
    }

    /** The text as a JSON string. */
    public static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}

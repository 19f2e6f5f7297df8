package crypto2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Certificate, key store and key helpers of the certificate stores.
 */
public class CertificateUtils {

    /**
     * A distinguished name in a form fit for comparing: its RDNs trimmed, joined by ',' without
     * spaces, and the spaces around '=' removed.
     */
    public static String normalizeEntries(String name) {
        if (name == null)
            return "";
        StringBuilder out = new StringBuilder();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= name.length(); i++) {
            char c = i < name.length() ? name.charAt(i) : ',';
            if (c == '"')
                quoted = !quoted;
            if (i < name.length() && c == '\\' && i + 1 < name.length()) {
                part.append(c).append(name.charAt(++i));
                continue;
            }
            if ((c == ',' || c == ';') && !quoted) {
                String rdn = part.toString().trim();
                int eq = rdn.indexOf('=');
                if (eq > 0)
                    rdn = rdn.substring(0, eq).trim() + "=" + rdn.substring(eq + 1).trim();
                if (rdn.length() > 0) {
                    if (out.length() > 0)
                        out.append(',');
                    out.append(rdn);
                }
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return out.toString();
    }

    /** The text of an encoded X.500 name: RFC 2253 when rfc2253 is set, else the RFC 1779 style. */
    public static String format(byte[] name, boolean rfc2253) {
        javax.security.auth.x500.X500Principal principal = new javax.security.auth.x500.X500Principal(name);
        return rfc2253 ? principal.getName(javax.security.auth.x500.X500Principal.RFC2253) : principal.toString();
    }

    /** The text of a gathered distinguished name, in the RFC 1779 style. */
    public static String format(ChildEncoder name) {
        return format(name.encoded, false);
    }

    /** The digest part of a signature AlgorithmIdentifier (for example SHA256 of SHA256withRSA). */
    public static String toDigestName(ChainedCoder algorithm) {
        String oid = algorithm.header.oid;
        java.security.Provider[] providers = java.security.Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            String name = providers[i].getProperty("Alg.Alias.Signature." + oid);
            if (name == null)
                name = providers[i].getProperty("Alg.Alias.Signature.OID." + oid);
            if (name != null) {
                int with = name.toUpperCase().indexOf("WITH");
                return with > 0 ? name.substring(0, with) : name;
            }
        }
        return "";
    }

    /**
     * An empty java.security key store for a store type: 2 and 3 hold PKCS#12 data, 4 and 5 the
     * platform's default key store type. provider names a JCE provider; null or empty takes the
     * first that has the type.
     */
    public static KeyStore openKeyStore(int type, String provider) throws Exception {
        String storeType = (type == 2 || type == 3) ? "PKCS12" : KeyStore.getDefaultType();
        if (provider != null && provider.length() > 0)
            return KeyStore.getInstance(storeType, provider);
        return KeyStore.getInstance(storeType);
    }

    /** The X.509 certificate in DER or PEM bytes. */
    public static X509Certificate parseCertificate(byte[] encoded) throws ProtocolException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            throw new ProtocolException(e, 271, ProtocolException.describe(e));
        }
    }

    /**
     * The fingerprint of data with the named digest, in upper-case hex with ':' between the
     * bytes; empty when the platform has no such digest.
     */
    public static String transformToText(String algorithm, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            return Base64Utils.newStringEncoded(Base64Utils.encodeWithSeparator(hash));
        } catch (Exception e) {
            return "";
        }
    }

    /** The bytes of a file. */
    public static byte[] readFile(String path) throws ProtocolException {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            throw new ProtocolException(e, 271, ProtocolException.describe(e));
        }
    }

    /**
     * Reads a private key given as PEM or base64 text of its PKCS#8 encoding into target: an RSA
     * key as format 1 (its CRT parts), an EC key as format 3 (its secret value).
     */
    public static void parseEncoded(CertConfig target, String text) throws ProtocolException {
        byte[] der;
        if (text.indexOf("-----BEGIN") >= 0) {
            int start = text.indexOf('\n', text.indexOf("-----BEGIN"));
            int end = text.indexOf("-----END");
            der = Base64Utils.convertStringBytes(text.substring(start + 1, end).trim());
        } else {
            der = Base64Utils.convertStringBytes(text.trim());
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        PrivateKey key = null;
        String[] algorithms = {"RSA", "EC"};
        for (int i = 0; i < algorithms.length && key == null; i++) {
            try {
                key = KeyFactory.getInstance(algorithms[i]).generatePrivate(spec);
            } catch (Exception e) {
                key = null;
            }
        }
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsa = (RSAPrivateKey) key;
            target.format = 1;
            target.privateKey.modulus = CryptoUtil.toUnsignedBytes(rsa.getModulus());
            target.privateKey.privateExponent = CryptoUtil.toUnsignedBytes(rsa.getPrivateExponent());
            if (rsa instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey crt = (RSAPrivateCrtKey) rsa;
                target.privateKey.publicExponent = CryptoUtil.toUnsignedBytes(crt.getPublicExponent());
                target.privateKey.primeP = CryptoUtil.toUnsignedBytes(crt.getPrimeP());
                target.privateKey.primeQ = CryptoUtil.toUnsignedBytes(crt.getPrimeQ());
                target.privateKey.primeExponentP = CryptoUtil.toUnsignedBytes(crt.getPrimeExponentP());
                target.privateKey.primeExponentQ = CryptoUtil.toUnsignedBytes(crt.getPrimeExponentQ());
                target.privateKey.crtCoefficient = CryptoUtil.toUnsignedBytes(crt.getCrtCoefficient());
            }
        } else if (key instanceof ECPrivateKey) {
            BigInteger s = ((ECPrivateKey) key).getS();
            target.format = 3;
            target.privateParams.secretX = CryptoUtil.toUnsignedBytes(s);
        } else {
            throw new ProtocolException(280, "unsupported private key type");
        }
    }

    /**
     * The index in certs (CertHolder2 or DataHolder entries; others never match) of the
     * certificate that value selects: "*" takes the first; otherwise the subject DN (compared as
     * normalizeEntries gives it, whole or in part, ignoring case) or the SHA-1 or MD5 fingerprint
     * in hex (':' and spaces are skipped). -1 when none matches.
     */
    public static int findCertificateIndex(java.util.Vector certs, String value) throws ProtocolException {
        String wanted = normalizeEntries(value).toLowerCase();
        String wantedHex = value.replace(":", "").replace(" ", "");
        for (int i = 0; i < certs.size(); i++) {
            Object item = certs.get(i);
            CertHolder2 holder = item instanceof DataHolder ? ((DataHolder) item).source
                    : item instanceof CertHolder2 ? (CertHolder2) item : null;
            if (holder == null)
                continue;
            if (value.equals("*"))
                return i;
            byte[] encoded = holder.toBytes();
            String subject = normalizeEntries(parseCertificate(encoded).getSubjectX500Principal().getName()).toLowerCase();
            if (wanted.length() > 0 && subject.indexOf(wanted) >= 0)
                return i;
            if (transformToText("SHA-1", encoded).replace(":", "").equalsIgnoreCase(wantedHex)
                    || transformToText("MD5", encoded).replace(":", "").equalsIgnoreCase(wantedHex))
                return i;
        }
        return -1;
    }

    /**
     * Reads certificate and key data into parser, one Context2 per item: PEM text (certificates
     * and private keys), a DER X.509 certificate, a PKCS#12 file (sourceName is its password), a
     * PKCS#7 or concatenated list of certificates, or a DER PKCS#8 private key. countOut[0]
     * receives the number of certificates read. Text that holds no PEM block (a file name, for
     * example) is left in store and reported through textOut[0].
     */
    public static void importData(ContainerParser parser, byte[] data, String sourceName, TextBuffer store,
            boolean[] textOut, int[] countOut) throws ProtocolException {
        countOut[0] = 0;
        textOut[0] = false;
        if (data == null || data.length == 0)
            return;

        boolean text = true;
        for (int i = 0; i < data.length && text; i++) {
            int b = data[i] & 0xff;
            text = b == 0 || b == '\t' || b == '\r' || b == '\n' || (b >= 0x20 && b < 0x7f);
        }
        if (text) {
            String content = Base64Utils.newStringTrimNul(data);
            int blocks = 0;
            int pos = 0;
            while (true) {
                int begin = content.indexOf("-----BEGIN ", pos);
                if (begin < 0)
                    break;
                int labelEnd = content.indexOf("-----", begin + 11);
                if (labelEnd < 0)
                    break;
                String label = content.substring(begin + 11, labelEnd);
                String footer = "-----END " + label + "-----";
                int end = content.indexOf(footer, labelEnd);
                if (end < 0)
                    break;
                String block = content.substring(begin, end + footer.length());
                if (label.endsWith("CERTIFICATE")) {
                    Context2 ctx = new Context2();
                    ctx.dataHolder = new DataHolder(Base64Utils.convertStringBytes(content.substring(labelEnd + 5, end).trim()));
                    parser.addEntry(ctx);
                    countOut[0]++;
                } else if (label.endsWith("PRIVATE KEY")) {
                    CertConfig key = new CertConfig();
                    parseEncoded(key, block);
                    parser.addTag(key);
                }
                blocks++;
                pos = end + footer.length();
            }
            if (blocks == 0) {
                store.set(content);
                textOut[0] = true;
            }
            return;
        }

        try {
            Context2 ctx = new Context2();
            ctx.dataHolder = new DataHolder(data);
            parser.addEntry(ctx);
            countOut[0] = 1;
            return;
        } catch (Exception e) {
            // not a single X.509 certificate
        }
        try {
            DocumentParser document = new DocumentParser();
            document.parse(data, sourceName);
            Context2 ctx = new Context2();
            ctx.documentParser = document;
            parser.addEntry(ctx);
            countOut[0] = document.entries.size();
            return;
        } catch (Exception e) {
            // not a PKCS#12 file
        }
        try {
            java.util.Collection certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
            if (certs.size() > 0) {
                ChoiceSlot slot = new ChoiceSlot();
                for (java.util.Iterator it = certs.iterator(); it.hasNext();) {
                    CertHolder2 holder = new CertHolder2();
                    holder.decode(((X509Certificate) it.next()).getEncoded());
                    slot.choices.add(holder);
                }
                slot.selected = new DataHolder((CertHolder2) slot.choices.get(0));
                Context2 ctx = new Context2();
                ctx.choiceSlot = slot;
                parser.addEntry(ctx);
                countOut[0] = slot.choices.size();
                return;
            }
        } catch (Exception e) {
            // not a certificate list
        }
        CertConfig key = new CertConfig();
        parseEncoded(key, Base64Utils.encodeAsciiString(data));
        parser.addTag(key);
    }

    /** The public key of a certificate; null when it has none or it cannot be read. */
    private static java.security.PublicKey publicKeyOf(crypto.DataSource cert) {
        try {
            return cert.getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    /** The private key of a certificate; null when it has none or it cannot be read. */
    private static PrivateKey privateKeyOf(crypto.DataSource cert) {
        try {
            return cert.getPrivateKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The EC key of a certificate (P-256, P-384, P-521, P-224, P-192, P-160 or secp256k1) as key
     * material: the public point, and the private value when the certificate has one.
     */
    public static Block toEcKeyParams(crypto.DataSource cert) {
        java.security.PublicKey pub = publicKeyOf(cert);
        PrivateKey priv = privateKeyOf(cert);
        java.security.spec.ECParameterSpec params = null;
        if (pub instanceof java.security.interfaces.ECPublicKey)
            params = ((java.security.interfaces.ECPublicKey) pub).getParams();
        else if (priv instanceof ECPrivateKey)
            params = ((ECPrivateKey) priv).getParams();
        if (params == null)
            throw new ProtocolException(121, "the certificate holds no EC key");
        int bits = params.getCurve().getField().getFieldSize();
        int type = bits == 256 ? (params.getCurve().getA().signum() == 0 ? 10 : 0)
                : bits == 384 ? 1 : bits == 521 ? 2 : bits == 224 ? 9 : bits == 192 ? 8 : bits == 160 ? 7 : -1;
        if (type < 0)
            throw new ProtocolException(121, "unsupported EC curve of " + bits + " bits");
        int size = Block.keySizeOf(type);
        Block key = new Block();
        key.keyType = type;
        if (pub instanceof java.security.interfaces.ECPublicKey) {
            java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey) pub).getW();
            key.publicX = Block.fitToLength(CryptoUtil.toUnsignedBytes(w.getAffineX()), size);
            key.publicY = Block.fitToLength(CryptoUtil.toUnsignedBytes(w.getAffineY()), size);
        }
        if (priv instanceof ECPrivateKey)
            key.secretX = Block.fitToLength(CryptoUtil.toUnsignedBytes(((ECPrivateKey) priv).getS()), size);
        return key;
    }

    /**
     * The Ed25519, Ed448, X25519 or X448 key of a certificate as key material: the raw public
     * key, and the raw private key when the certificate has one.
     */
    public static Block toXKeyParams(crypto.DataSource cert) {
        java.security.PublicKey pub = publicKeyOf(cert);
        PrivateKey priv = privateKeyOf(cert);
        // the OID 1.3.101.110-113 ends at byte 8 of SubjectPublicKeyInfo and byte 11 of PKCS#8
        byte[] spki = pub != null ? pub.getEncoded() : null;
        byte[] pkcs8 = priv != null ? priv.getEncoded() : null;
        int oid = spki != null && spki.length > 9 ? spki[8] : pkcs8 != null && pkcs8.length > 12 ? pkcs8[11] : -1;
        int type = oid == 110 ? 5 : oid == 111 ? 6 : oid == 112 ? 3 : oid == 113 ? 4 : -1;
        if (type < 0)
            throw new ProtocolException(121, "the certificate holds no Ed25519, Ed448, X25519 or X448 key");
        int size = Block.keySizeOf(type);
        Block key = new Block();
        key.keyType = type;
        if (spki != null && spki.length >= size)
            key.publicKey = java.util.Arrays.copyOfRange(spki, spki.length - size, spki.length);
        if (pkcs8 != null && pkcs8.length >= size)
            key.privateKey = java.util.Arrays.copyOfRange(pkcs8, pkcs8.length - size, pkcs8.length);
        return key;
    }

    /**
     * PBES2 (PKCS#5): derives the key with PBKDF2 over the digest digestName (password, salt,
     * iterations), as long as the key of the cipher cipherName, and decrypts data with that
     * cipher and iv (encrypts it when encrypt is set), set up as the PKCS#12 ciphers are (mode 2,
     * padding 1).
     */
    public static byte[] processCipher(byte[] data, String password, String cipherName, byte[] salt,
            boolean encrypt, String digestName, int iterations, byte[] iv) throws ProtocolException {
        try {
            AbstractCipherBuilder cipher = CryptoUtil.parseKey(cipherName);
            CryptoUtil.setIndex(cipher, 2);
            CryptoUtil.setHeight(cipher, 1);
            byte[] key = CryptoUtil.deriveKey(iterations, digestName, password, salt, cipher.keySize / 8);
            StreamCipher stream = encrypt ? cipher.createEncryptor(key, iv) : cipher.createDecryptor(key, iv);
            return stream.doFinal(data, 0, data.length);
        } catch (ProtocolException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException(e, 271, ProtocolException.describe(e));
        }
    }

    /**
     * The DER bytes of the PEM block with the label in text; the whole text read as base64 when
     * it holds no such block.
     */
    public static byte[] findPemObject(String text, String label) throws ProtocolException {
        String begin = "-----BEGIN " + label + "-----";
        int start = text.indexOf(begin);
        if (start < 0)
            return Base64Utils.convertStringBytes(text.trim());
        int end = text.indexOf("-----END " + label + "-----", start + begin.length());
        if (end < 0)
            throw new ProtocolException(202, "unterminated PEM block " + label);
        return Base64Utils.convertStringBytes(text.substring(start + begin.length(), end).trim());
    }

    /** The platform's key factory of an algorithm. */
    public static KeyFactory getKeyFactory(String algorithm) throws Exception {
        return KeyFactory.getInstance(algorithm);
    }

    /**
     * Reads the private key of a PKCS#8 PrivateKeyInfo into key: format 3 an EC key (its curve
     * and secret value), format 4 an Ed25519, Ed448, X25519 or X448 key (its raw private key).
     */
    public static void loadEncoded(Block key, int format, byte[] encoded) throws Exception {
        if (format == 3) {
            ECPrivateKey ec = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(encoded));
            key.keyType = EcCurveTable.curveIdOf(ec.getParams());
            if (key.keyType < 0)
                throw new ProtocolException(121, "unsupported EC curve");
            key.secretX = Block.fitToLength(CryptoUtil.toUnsignedBytes(ec.getS()), Block.keySizeOf(key.keyType));
            return;
        }
        // the OID 1.3.101.110-113 ends at byte 11 of the PKCS#8 encoding
        int oid = encoded.length > 12 ? encoded[11] : -1;
        key.keyType = oid == 110 ? 5 : oid == 111 ? 6 : oid == 112 ? 3 : oid == 113 ? 4 : -1;
        if (format != 4 || key.keyType < 0)
            throw new ProtocolException(121, "unsupported private key");
        int size = Block.keySizeOf(key.keyType);
        key.privateKey = java.util.Arrays.copyOfRange(encoded, encoded.length - size, encoded.length);
    }

    /**
     * A key pair holder with the private key of key: a platform EC key, or the library's raw
     * Ed25519, Ed448, X25519 or X448 key. publicKeyInfo (SubjectPublicKeyInfo) supplies the public
     * key of the latter when key has none; it may be null.
     */
    public static KeyPairHolder2 writeKey(Block key, byte[] publicKeyInfo) throws Exception {
        if (key.secretX != null) {
            EcCurveTable holder = new EcCurveTable();
            holder.curveId = key.keyType;
            holder.privateKey = KeyFactory.getInstance("EC").generatePrivate(new java.security.spec.ECPrivateKeySpec(
                    new BigInteger(1, key.secretX), EcCurveTable.getCurveSpec(key.keyType)));
            return holder;
        }
        byte[] publicKey = key.publicKey;
        int size = Block.keySizeOf(key.keyType);
        if (publicKey == null && publicKeyInfo != null && publicKeyInfo.length >= size)
            publicKey = java.util.Arrays.copyOfRange(publicKeyInfo, publicKeyInfo.length - size, publicKeyInfo.length);
        return new KeyPairHolder(key.keyType, publicKey, key.privateKey, "", null);
    }
    /**
     * The RSA key of a certificate source as key parts: its public key when pub is set, else its
     * private key (with the CRT parts when it has them).
     */
    public static Object toRsaKeyParams(crypto.DataSource cert, boolean pub) throws ProtocolException {
        Packet params = new Packet();
        if (pub) {
            java.security.PublicKey key = cert.getPublicKey();
            if (!(key instanceof java.security.interfaces.RSAPublicKey))
                throw new ProtocolException(121, "the source holds no RSA public key");
            java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) key;
            params.modulus = CryptoUtil.toUnsignedBytes(rsa.getModulus());
            params.publicExponent = CryptoUtil.toUnsignedBytes(rsa.getPublicExponent());
            return params;
        }
        PrivateKey key = cert.getPrivateKey();
        if (!(key instanceof RSAPrivateKey))
            throw new ProtocolException(121, "the source holds no RSA private key");
        RSAPrivateKey rsa = (RSAPrivateKey) key;
        params.modulus = CryptoUtil.toUnsignedBytes(rsa.getModulus());
        params.privateExponent = CryptoUtil.toUnsignedBytes(rsa.getPrivateExponent());
        if (rsa instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) rsa;
            params.publicExponent = CryptoUtil.toUnsignedBytes(crt.getPublicExponent());
            params.primeP = CryptoUtil.toUnsignedBytes(crt.getPrimeP());
            params.primeQ = CryptoUtil.toUnsignedBytes(crt.getPrimeQ());
            params.primeExponentP = CryptoUtil.toUnsignedBytes(crt.getPrimeExponentP());
            params.primeExponentQ = CryptoUtil.toUnsignedBytes(crt.getPrimeExponentQ());
            params.crtCoefficient = CryptoUtil.toUnsignedBytes(crt.getCrtCoefficient());
        }
        return params;
    }
}

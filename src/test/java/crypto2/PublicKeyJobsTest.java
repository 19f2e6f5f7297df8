package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RSA, DSA, DH, elliptic curves, JWE and JWS, each through its entry class.
 * The library looks its engines and digests up by hidden (blank) names: with the default provider
 * those lookups fail, and the tests show that. To reach the work behind a lookup, a test installs
 * a caller's provider (StorageProvider.setProvider) that serves one of the library's own engines
 * and one digest for every name, so which algorithm a blank name means is the caller's choice.
 */
public class PublicKeyJobsTest {

    /** A caller's provider: the given engine and digest for every name, HMAC over that digest. */
    static class Own extends AlgorithmProvider2 {
        final Supplier<CipherParams> engine;
        final Supplier<BufferedTransform> digest;

        Own(Supplier<CipherParams> engine, Supplier<BufferedTransform> digest) {
            this.engine = engine;
            this.digest = digest;
        }

        @Override
        public CipherParams openStore(String name) {
            return engine.get();
        }

        @Override
        public BufferedTransform openIndex(String name) {
            return digest.get();
        }

        @Override
        public KeyedParameters openBlob(String name) throws FormatException {
            return new DecodedBlock(null);
        }
    }

    /** A certificate source that hands out the keys it is given. */
    static class KeySource extends crypto.DataSource {
        final PublicKey pub;
        final PrivateKey priv;

        KeySource(PublicKey pub, PrivateKey priv) {
            this.pub = pub;
            this.priv = priv;
        }

        @Override
        public PublicKey getPublicKey() {
            return pub;
        }

        @Override
        public PrivateKey getPrivateKey() {
            return priv;
        }
    }

    static KeyPair rsa;
    static Packet rsaKey;
    private final StorageProvider defaultProvider = StorageProvider.provider;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        rsa = g.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsa.getPrivate();
        rsaKey = new Packet();
        rsaKey.modulus = u(k.getModulus());
        rsaKey.publicExponent = u(k.getPublicExponent());
        rsaKey.privateExponent = u(k.getPrivateExponent());
        rsaKey.primeP = u(k.getPrimeP());
        rsaKey.primeQ = u(k.getPrimeQ());
        rsaKey.primeExponentP = u(k.getPrimeExponentP());
        rsaKey.primeExponentQ = u(k.getPrimeExponentQ());
        rsaKey.crtCoefficient = u(k.getCrtCoefficient());
    }

    @After
    public void restore() {
        StorageProvider.provider = defaultProvider;
    }

    static void use(Supplier<CipherParams> engine, Supplier<BufferedTransform> digest) {
        StorageProvider.setProvider(new Own(engine, digest));
    }

    static BufferedTransform sha512() {
        try {
            return new DigestEngine("SHA-512", null);
        } catch (FormatException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] u(BigInteger v) {
        return CryptoUtil.toUnsignedBytes(v);
    }

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static byte[] b64u(String s) {
        return Base64.getUrlDecoder().decode(s);
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] sha(String name, byte[] data) throws Exception {
        return MessageDigest.getInstance(name).digest(data);
    }

    static byte[] jdkSign(String alg, PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    static boolean jdkVerify(String alg, PublicKey key, byte[] data, byte[] sig) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    static Block ecBlock(KeyPair kp) {
        Block b = new Block();
        ECPublicKey pub = (ECPublicKey) kp.getPublic();
        b.publicX = Block.fitToLength(u(pub.getW().getAffineX()), 32);
        b.publicY = Block.fitToLength(u(pub.getW().getAffineY()), 32);
        if (kp.getPrivate() != null)
            b.secretX = Block.fitToLength(u(((ECPrivateKey) kp.getPrivate()).getS()), 32);
        return b;
    }

    static KeyPair p256() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return g.generateKeyPair();
    }

    // RSA in pure Java

    @Test
    public void rsaPureJava() throws Exception {
        AsymmetricEngine e = new AsymmetricEngine();
        e.setKeyParameters(rsaKey);
        byte[] msg = ascii("Live long and prosper.");
        // PKCS#1 v1.5 signing is deterministic: a null hash name takes SHA-1's DigestInfo
        byte[] hash = sha("SHA-1", msg);
        byte[] sig = e.emsaEncode(hash, AsymmetricEngine.getHashPrefix(null));
        assertArrayEquals(jdkSign("SHA1withRSA", rsa.getPrivate(), msg), sig);
        assertTrue(e.verify(hash, null, sig, false, null, 0, false));
        // PKCS#1 v1.5 encryption, both ways with the JDK
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertArrayEquals(msg, c.doFinal(e.encrypt(msg, false, null, null, null)));
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        assertArrayEquals(msg, e.removePkcs1Padding(c.doFinal(msg)));
        // OAEP and PSS over SHA-256, served by name by the caller's provider
        use(AsymmetricEngine::new, Sha256Digest::new);
        OAEPParameterSpec oaep = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, new PSource.PSpecified(ascii("label")));
        c = Cipher.getInstance("RSA/ECB/OAEPPadding");
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate(), oaep);
        assertArrayEquals(msg, c.doFinal(e.encrypt(msg, true, ascii("label"), "SHA-256", "SHA-256")));
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic(), oaep);
        assertArrayEquals(msg, e.oaepDecode(c.doFinal(msg), ascii("label"), "SHA-256", "SHA-256"));
        // a label without a digest name counts with SHA-1
        oaep = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA256, new PSource.PSpecified(ascii("label")));
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate(), oaep);
        assertArrayEquals(msg, c.doFinal(e.encrypt(msg, true, ascii("label"), null, "SHA-256")));
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic(), oaep);
        assertArrayEquals(msg, e.oaepDecode(c.doFinal(msg), ascii("label"), null, "SHA-256"));
        byte[] h256 = sha("SHA-256", msg);
        Signature pss = Signature.getInstance("RSASSA-PSS");
        pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        pss.initVerify(rsa.getPublic());
        pss.update(msg);
        assertTrue(pss.verify(e.oaepPad(h256, "SHA-256", "SHA-256", -1, new SecureRandomSource())));
        pss.initSign(rsa.getPrivate());
        pss.update(msg);
        assertTrue(e.verify(h256, "SHA-256", pss.sign(), true, "SHA-256", -1, false));
    }

    @Test
    public void rsaPureJavaRules() throws Exception {
        AsymmetricEngine e = new AsymmetricEngine();
        // the public exponent of a new key is a hidden number: key generation cannot start
        assertThrows(NumberFormatException.class, () -> e.generateKeys(true));
        e.setKeyParameters(rsaKey);
        Packet exported = e.generateKeys(false);
        assertArrayEquals(rsaKey.modulus, CryptoUtil.stripLeadingZero(exported.modulus));
        assertNull(exported.privateExponent);
        // hash names are hidden: only a null or blank name finds a DigestInfo (SHA-1's)
        assertThrows(FormatException.class, () -> AsymmetricEngine.getHashPrefix("SHA-256"));
        assertEquals(15, AsymmetricEngine.getHashPrefix("").length);
        byte[] msg = ascii("message");
        byte[] hash = sha("SHA-1", msg);
        byte[] sig = e.emsaEncode(hash, AsymmetricEngine.nullHashPrefix);
        sig[10] ^= 1;
        assertFalse(e.verify(hash, null, sig, false, null, 0, false));
        assertThrows(FormatException.class, () -> e.emsaEncode(new byte[19], AsymmetricEngine.nullHashPrefix));
        assertThrows(FormatException.class, () -> e.encrypt(new byte[118], false, null, null, null));
        // the default mask digest name is hidden
        assertThrows(FormatException.class, () -> e.encrypt(msg, true, null, null, null));
        // a wrong key does not give the message back
        AsymmetricEngine other = new AsymmetricEngine();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        Packet wrong = new Packet();
        wrong.modulus = u(k.getModulus());
        wrong.privateExponent = u(k.getPrivateExponent());
        other.setKeyParameters(wrong);
        byte[] ct = e.encrypt(msg, false, null, null, null);
        try {
            assertFalse(Arrays.equals(msg, other.removePkcs1Padding(ct)));
        } catch (FormatException expected) {
        }
        // a key without CRT parts replaces the one before it entirely
        e.setKeyParameters(wrong);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())));
        assertArrayEquals(msg, e.removePkcs1Padding(jdk.doFinal(msg)));
        other.strictBitLength = true;
        wrong.modulus = new byte[] { 1, 0, 1 };
        assertThrows(FormatException.class, () -> other.setKeyParameters(wrong));
    }

    // The RSA component

    @Test
    public void rsaComponent() throws Exception {
        // the engine is looked up by a hidden name: the default provider knows none
        assertThrows(ProtocolException.class, () -> new TransferSession(null, null));
        assertThrows(FormatException.class, () -> CryptoUtil.encrypt(rsaKey, ascii("abc"), "SHA-1"));
        assertFalse(CryptoUtil.verify(rsaKey, new byte[128], ascii("abc"), "SHA-1"));
        assertThrows(FormatException.class, () -> CryptoUtil.signOrVerify(rsaKey, ascii("abc"), false, null, null, null));
        assertThrows(FormatException.class, () -> CryptoUtil.signOrVerifyMode(rsaKey, new byte[128], false, null, null, null));

        use(AsymmetricEngine::new, Sha1Digest::new);
        byte[] msg = ascii("data in a file");
        // CryptoUtil: sign (PKCS#1 v1.5 for the blank name, PSS), verify, encrypt and decrypt
        byte[] jdkSig = jdkSign("SHA1withRSA", rsa.getPrivate(), msg);
        assertArrayEquals(jdkSig, CryptoUtil.encrypt(rsaKey, msg, ""));
        assertTrue(CryptoUtil.verify(rsaKey, jdkSig, msg, ""));
        assertThrows(FormatException.class, () -> CryptoUtil.encrypt(rsaKey, msg, "SHA-1"));
        byte[] pss = CryptoUtil.encrypt(rsaKey, msg, "SHA-1", true);
        assertTrue(CryptoUtil.verifyWithFlag(rsaKey, pss, msg, "SHA-1", true));
        assertArrayEquals(msg, CryptoUtil.signOrVerifyMode(rsaKey, CryptoUtil.signOrVerify(rsaKey, msg, true, null, "", ""), true, null, "", ""));

        // TransferSession: encrypt and decrypt files, hash a file and verify its signature
        File in = File.createTempFile("rsa", ".in");
        File out = new File(in.getPath() + ".out");
        try {
            Files.write(in.toPath(), msg);
            TransferSession enc = new TransferSession(null, null);
            enc.requestQueue.key = rsaKey;
            enc.inputFile.setText(in.getPath());
            enc.outputFile.setText(out.getPath());
            enc.decompress();
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            assertArrayEquals(msg, c.doFinal(Files.readAllBytes(out.toPath())));
            TransferSession dec = new TransferSession(null, null);
            dec.primaryQueue.key = rsaKey;
            dec.inputFile.setText(out.getPath());
            dec.compress();
            assertArrayEquals(msg, dec.collectedOutput.toBytes());
            TransferSession hash = new TransferSession(null, null);
            hash.inputFile.setText(in.getPath());
            hash.streamInput();
            assertArrayEquals(sha("SHA-1", msg), hash.requestData.toBytes());
            hash.responseQueue.key = rsaKey;
            hash.responseData.setBytes(jdkSig);
            assertTrue(hash.verify());
            jdkSig[3] ^= 1;
            hash.responseData.setBytes(jdkSig);
            assertFalse(hash.verify());
            // an existing output file is not overwritten
            assertEquals(111, assertThrows(ProtocolException.class, enc::decompress).errorCode);
        } finally {
            in.delete();
            out.delete();
        }
        // OAEP on data (the mask digest is the provider's for the blank name)
        TransferSession oaep = new TransferSession(null, null);
        oaep.requestQueue.key = rsaKey;
        oaep.gzipEnabled = true;
        oaep.appendInput(msg);
        oaep.decompress();
        Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertArrayEquals(msg, c.doFinal(oaep.collectedOutput.toBytes()));
        // no key, and signing, which only the JCE engine does
        TransferSession none = new TransferSession(null, null);
        none.appendInput(msg);
        assertEquals(102, assertThrows(ProtocolException.class, none::decompress).errorCode);
        none.primaryQueue.key = rsaKey;
        assertThrows(ClassCastException.class, () -> none.processStream(true));
    }

    // Public-key operations through the JCE

    @Test
    public void jceEngine() throws Exception {
        // a real algorithm name matches none of the blank ones: no generator is chosen
        assertThrows(NullPointerException.class, () -> new BlockEngine("RSA").generateKeyPair());
        // the JCE provider serves the engine for the blank name; every JCE call then names a blank algorithm or provider
        StorageProvider.setProvider(StorageProvider.createProvider(2));
        CipherParams blank = CryptoUtil.getEngine("");
        assertTrue(blank instanceof BlockEngine);
        assertThrows(FormatException.class, () -> ((BlockEngine) blank).generateKeyPair());
        assertThrows(FormatException.class, () -> CryptoUtil.encrypt(rsaKey, ascii("abc"), "SHA-1"));
        // export of keys that are set works: RSA, EC and DSA
        BlockEngine e = new BlockEngine("RSA");
        e.privateKey = rsa.getPrivate();
        e.publicKey = rsa.getPublic();
        Packet p = (Packet) e.exportKey(true);
        assertArrayEquals(rsaKey.modulus, CryptoUtil.stripLeadingZero(p.modulus));
        assertArrayEquals(rsaKey.privateExponent, CryptoUtil.stripLeadingZero(p.privateExponent));
        KeyPair ec = p256();
        BlockEngine eng = new BlockEngine("EC");
        eng.publicKey = ec.getPublic();
        eng.privateKey = ec.getPrivate();
        Block b = (Block) eng.exportKey(true);
        assertArrayEquals(ecBlock(ec).publicX, b.publicX);
        assertArrayEquals(ecBlock(ec).secretX, b.secretX);
        KeyPairGenerator dg = KeyPairGenerator.getInstance("DSA");
        dg.initialize(1024);
        KeyPair dsa = dg.generateKeyPair();
        BlockEngine d = new BlockEngine("DSA");
        d.publicKey = dsa.getPublic();
        DsaKeyParams dp = (DsaKeyParams) d.exportKey(false);
        assertEquals(((DSAPublicKey) dsa.getPublic()).getY(), new BigInteger(1, dp.y));
        assertNull(dp.x);
        // import, sign, verify, wrap, unwrap and derive all name blank JCE algorithms
        assertThrows(FormatException.class, () -> e.setKey(rsaKey));
        assertThrows(FormatException.class, () -> e.initSignature("SHA256", true, false, -1));
        assertThrows(FormatException.class, () -> e.signMessage(new byte[20], null, false));
        assertThrows(FormatException.class, () -> e.verifyMessage(new byte[20], null, new byte[128], false));
        assertThrows(FormatException.class, () -> e.wrapKey(new byte[16], false, null, null, null));
        assertThrows(FormatException.class, () -> e.unwrapKey(new byte[128], false, null, null, null));
        assertThrows(FormatException.class, () -> BlockEngine.deriveSecret(b, ecBlock(p256()), null, false, false, null));
    }

    // DSA

    @Test
    public void dsa() throws Exception {
        DsaKeyParams k = new DsaSigner().generateKeyPair(true);
        BigInteger p = new BigInteger(1, k.p), q = new BigInteger(1, k.q), g = new BigInteger(1, k.g);
        BigInteger x = new BigInteger(1, k.x), y = new BigInteger(1, k.y);
        assertEquals(1024, p.bitLength());
        assertEquals(160, q.bitLength());
        assertTrue(p.isProbablePrime(40) && q.isProbablePrime(40));
        assertEquals(BigInteger.ONE, p.mod(q));
        assertEquals(BigInteger.ONE, g.modPow(q, p));
        assertEquals(y, g.modPow(x, p));
        KeyFactory kf = KeyFactory.getInstance("DSA");
        PublicKey pub = kf.generatePublic(new DSAPublicKeySpec(y, p, q, g));
        PrivateKey priv = kf.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
        byte[] msg = ascii("abc");
        byte[] hash = sha("SHA-1", msg);
        // the signer is looked up by a hidden name
        assertThrows(FormatException.class, () -> CryptoUtil.encryptFull(k, hash, "", false, null, -1, true, false));
        assertFalse(CryptoUtil.verifyFull(k, new byte[40], hash, "", false, null, -1, false));
        use(DsaSigner::new, Sha1Digest::new);
        byte[] der = CryptoUtil.encryptFull(k, hash, "", false, null, -1, true, false);
        assertTrue(jdkVerify("SHA1withDSA", pub, msg, der));
        byte[] raw = CryptoUtil.encryptFull(k, hash, "", false, null, -1, false, false);
        assertEquals(40, raw.length);
        assertTrue(CryptoUtil.verifyFull(k, raw, hash, "", false, null, -1, false));
        DsaSigner v = new DsaSigner();
        v.importKey(k);
        assertTrue(v.verify(hash, "", jdkSign("SHA1withDSA", priv, msg)));
        // a hash longer than the 160-bit order counts with its leftmost 160 bits
        byte[] hash256 = sha("SHA-256", msg);
        assertTrue(v.verify(hash256, "", jdkSign("SHA256withDSA", priv, msg)));
        assertTrue(jdkVerify("SHA256withDSA", pub, msg, CryptoUtil.encryptFull(k, hash256, "", false, null, -1, true, false)));
        // a DER signature shorter than the hash, as over SHA-512
        assertTrue(v.verify(sha("SHA-512", msg), "", jdkSign("SHA512withDSA", priv, msg)));
        // a key imported with its private part alone verifies with the public value derived from it
        byte[] publicPart = k.y;
        k.y = null;
        DsaSigner fromPrivate = new DsaSigner();
        fromPrivate.importKey(k);
        assertTrue(fromPrivate.verify(hash, "", der));
        k.y = publicPart;
        raw[5] ^= 1;
        assertFalse(CryptoUtil.verifyFull(k, raw, hash, "", false, null, -1, false));
        // the accepted hash names are hidden, a public key cannot sign, a key needs p, q and g
        assertThrows(FormatException.class, () -> v.verify(hash, "SHA-1", der));
        k.x = null;
        assertThrows(FormatException.class, () -> CryptoUtil.encryptFull(k, hash, "", false, null, -1, true, false));
        k.q = null;
        assertThrows(FormatException.class, () -> v.importKey(k));
    }

    // Elliptic-curve key material

    @Test
    public void primeCurveKeys() throws Exception {
        for (int type : new int[] { 0, 1, 2, 7, 8, 9, 10 }) {
            Block key = Block.fromType(type);
            assertTrue(Block.checkAgreementPoints(key, true));
            Block again = new Block();
            again.keyType = type;
            again.secretX = key.secretX;
            Block.derivePublicParts(again);
            assertArrayEquals(key.publicX, again.publicX);
            assertArrayEquals(key.publicY, again.publicY);
        }
        // secp160r1's order is one bit longer than its field
        assertEquals(161, EcCurveTable.getCurveSpec(7).getOrder().bitLength());
        // the public point of a JDK private key, and the JDK's curve found again
        KeyPair kp = p256();
        Block mine = new Block();
        mine.secretX = ecBlock(kp).secretX;
        Block.derivePublicParts(mine);
        assertArrayEquals(ecBlock(kp).publicX, mine.publicX);
        assertArrayEquals(ecBlock(kp).publicY, mine.publicY);
        assertEquals(0, EcCurveTable.curveIdOf(((ECPublicKey) kp.getPublic()).getParams()));
        // equal public keys hash alike
        ECPoint w = ((ECPublicKey) kp.getPublic()).getW();
        assertEquals(1, new HashSet<>(Arrays.asList(new EcPublicKeyImpl(w.getAffineX(), w.getAffineY(), null, ""),
                new EcPublicKeyImpl(w.getAffineX(), w.getAffineY(), null, ""))).size());
        // point encodings
        byte[] compressed = mine.encode(true);
        assertEquals(33, compressed.length);
        Block decoded = new Block();
        decoded.decode(compressed);
        assertArrayEquals(mine.publicY, decoded.publicY);
        assertEquals(65, mine.encode(false).length);
        // validation: a secret not below the order, a point off the curve, a coordinate beyond p
        Block bad = new Block();
        bad.publicX = mine.publicX;
        bad.publicY = mine.publicY;
        bad.secretX = EcCurveTable.getCurveSpec(0).getOrder().toByteArray();
        assertFalse(Block.checkAgreementPoints(bad, true));
        bad.secretX = mine.secretX;
        assertTrue(Block.checkAgreementPoints(bad, true));
        bad.publicY = mine.publicX;
        assertFalse(Block.checkAgreementPoints(bad, true));
        bad.publicY = hex("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
        assertFalse(Block.checkAgreementPoints(bad, true));
        // curve names are hidden; Edwards and Montgomery types have no prime-curve spec
        assertEquals(-1, EcCurveTable.curveIdFromName("P-256"));
        assertEquals(280, assertThrows(ProtocolException.class, () -> EcCurveTable.getCurveSpec(3)).errorCode);
        // the JCE accepts EcPublicKeyImpl as an ECDH peer key; its encoding names a hidden curve
        ECPublicKey jp = (ECPublicKey) kp.getPublic();
        EcPublicKeyImpl impl = new EcPublicKeyImpl(jp.getW().getAffineX(), jp.getW().getAffineY(), jp.getParams(), "secp256r1");
        KeyPair other = p256();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(other.getPrivate());
        ka.doPhase(impl, true);
        byte[] z = ka.generateSecret();
        ka.init(kp.getPrivate());
        ka.doPhase(other.getPublic(), true);
        assertArrayEquals(ka.generateSecret(), z);
        assertEquals("", impl.getAlgorithm());
        assertThrows(ProtocolException.class, impl::getEncoded);
    }

    @Test
    public void edwardsAndMontgomeryKeys() throws Exception {
        // Ed25519 hashes its secret with a digest looked up by a hidden name
        Block ed = new Block();
        ed.keyType = 3;
        ed.privateKey = hex("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60");
        assertThrows(ProtocolException.class, ed::computeMissingPublic);
        use(CryptoEngine::new, PublicKeyJobsTest::sha512);
        // RFC 8032 test 1 and the Ed448 "blank" test, RFC 7748 6.1 and 6.2
        ed.publicKey = null;
        ed.computeMissingPublic();
        assertArrayEquals(hex("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a"), ed.publicKey);
        Block ed448 = new Block();
        ed448.keyType = 4;
        ed448.privateKey = hex("6c82a562cb808d10d632be89c8513ebf6c929f34ddfa8c9f63c9960ef6e348a3528c8a3fcc2f044e39a3fc5b94492f8f032e7549a20098f95b");
        ed448.computeMissingPublic();
        assertArrayEquals(hex("5fd7449b59b461fd2ce787ec616ad46a1da1342485a70e1f8a0ea75d80e96778edf124769b46c7061bd6783df1e50f6cd1fa1abeafe8256180"), ed448.publicKey);
        Block alice = new Block(), bob = new Block();
        alice.keyType = bob.keyType = 5;
        alice.privateKey = hex("77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a");
        bob.privateKey = hex("5dab087e624a8a4b79e17f8b83800ee66f3bb1292618b6fd1c2f8b27ff88e0eb");
        alice.computeMissingPublic();
        bob.computeMissingPublic();
        assertArrayEquals(hex("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a"), alice.publicKey);
        assertArrayEquals(hex("de9edb7d7b7dc1b4d35b61c2ece435373f8343c85b78674dadfc7e146f882b4f"), bob.publicKey);
        byte[] shared = hex("4a5d9d5ba4ce2de1728e3bf480350f25e07e21c947d19e3376f09b3c1e161742");
        assertArrayEquals(shared, CryptoUtil.agreeKey(alice, bob));
        assertArrayEquals(shared, CryptoUtil.agreeKey(bob, alice));
        Block x448 = new Block();
        x448.keyType = 6;
        x448.privateKey = hex("9a8f4925d1519f5775cf46b04b5800d4ee9ee8bae8bc5565d498c28dd9c9baf574a9419744897391006382a6f127ab1d9ac2d8c0a598726b");
        x448.computeMissingPublic();
        assertArrayEquals(hex("9b08f7cc31b7e3e67d22d5aea121074a273bd2b83de09c63faa73d2c22c5d9bbc836647241d953d40c5b12da88120d53177f80e532c41fa0"), x448.publicKey);
        // generation and pair checks
        for (int type = 3; type <= 6; type++)
            assertTrue(Block.generate(type).isValid(true));
        x448.publicKey[0] ^= 1;
        assertFalse(Block.checkKeyPair(x448, true));
        x448.publicKey = new byte[55];
        assertFalse(Block.checkKeyPair(x448, false));
        assertThrows(FormatException.class, () -> CryptoUtil.agreeKey(alice, x448));
        // raw key holders: no provider keeps the bytes, a provider is asked by a hidden name
        KeyPairHolder holder = new KeyPairHolder(5, alice.publicKey, alice.privateKey, "alice", null);
        assertEquals(32, holder.getKeyLength());
        assertArrayEquals(alice.privateKey, holder.privateKey.getEncoded());
        assertEquals(280, assertThrows(ProtocolException.class, () -> new KeyPairHolder(5, alice.publicKey, null, "a", "SunEC")).errorCode);
        assertThrows(ProtocolException.class, () -> new KeyPairHolder(5, null, null, "a", null));
        assertThrows(ProtocolException.class, () -> new KeyPairHolder(1, alice.publicKey, null, "a", null));
    }

    @Test
    public void ed448PointTable() throws Exception {
        FieldTables.initialize();
        FieldTables.initPointTable();
        assertEquals(64, FieldTables.pointTable.length);
        // each entry is an affine point of the 4-isogenous twisted curve -x^2 + y^2 = 1 + d'x^2y^2,
        // kept as (y-x)/2, (y+x)/2 and d'xy
        BigInteger p = FieldOps.P, d = FieldOps.TWISTED_D;
        BigInteger[][] points = new BigInteger[64][];
        for (int i = 0; i < 64; i++) {
            PrecomputedPoint e = FieldTables.pointTable[i];
            BigInteger s = FieldOps.toBig(e.yMinusX), t = FieldOps.toBig(e.xPlusY);
            BigInteger x = s.subtract(t).mod(p), y = s.add(t).mod(p);
            assertEquals(BigInteger.ZERO, y.pow(2).subtract(x.pow(2)).subtract(BigInteger.ONE).subtract(d.multiply(x.pow(2)).multiply(y.pow(2))).mod(p));
            assertEquals(d.multiply(x).multiply(y).mod(p), FieldOps.toBig(e.t2d));
            points[i] = new BigInteger[] { x, y };
        }
        // entry 7 is (1 + 2^14 + 2^28 + 2^42) times the image of the base point, entry 0 has the three low signs negative,
        // and entry 15 starts the next block, 2^56 further on
        BigInteger bx = FieldOps.BASE_X, by = FieldOps.BASE_Y, xx = bx.multiply(bx), yy = by.multiply(by);
        BigInteger[] base = { bx.multiply(by).shiftLeft(1).multiply(yy.subtract(xx).modInverse(p)).mod(p),
                yy.add(xx).multiply(BigInteger.TWO.subtract(xx).subtract(yy).mod(p).modInverse(p)).mod(p) };
        BigInteger k = BigInteger.ONE.add(BigInteger.ONE.shiftLeft(14)).add(BigInteger.ONE.shiftLeft(28)).add(BigInteger.ONE.shiftLeft(42));
        assertArrayEquals(twistedMultiply(k, base), points[7]);
        assertArrayEquals(twistedMultiply(BigInteger.ONE.shiftLeft(42).subtract(BigInteger.ONE.shiftLeft(28)).subtract(BigInteger.ONE.shiftLeft(14)).subtract(BigInteger.ONE), base), points[0]);
        assertArrayEquals(twistedMultiply(k.shiftLeft(56), base), points[15]);
        assertNull(FieldTables.buildPointTable(4, 4, 4));
    }

    static BigInteger[] twistedMultiply(BigInteger k, BigInteger[] point) {
        BigInteger p = FieldOps.P, d = FieldOps.TWISTED_D;
        BigInteger[] r = { BigInteger.ZERO, BigInteger.ONE };
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            for (BigInteger[] q : k.testBit(i) ? new BigInteger[][] { r, point } : new BigInteger[][] { r }) {
                BigInteger t = d.multiply(r[0]).multiply(q[0]).multiply(r[1]).multiply(q[1]).mod(p);
                r = new BigInteger[] { r[0].multiply(q[1]).add(r[1].multiply(q[0])).multiply(BigInteger.ONE.add(t).modInverse(p)).mod(p),
                        r[1].multiply(q[1]).add(r[0].multiply(q[0])).multiply(BigInteger.ONE.subtract(t).mod(p).modInverse(p)).mod(p) };
            }
        }
        return r;
    }

    @Test
    public void tlsEcdheExchange() throws Exception {
        EncodedKeyHolder blank = new EncodedKeyHolder();
        blank.setCurveId(23, true);
        assertThrows(FormatException.class, () -> blank.generatePrivateValue(0));
        assertThrows(ProtocolException.class, () -> blank.setCurveId(26, false));
        use(CryptoEngine::new, Sha256Digest::new);
        // secp256r1 (23): the own value is an uncompressed point
        EncodedKeyHolder h = new EncodedKeyHolder();
        h.setCurveId(23, true);
        h.generatePrivateValue(0);
        byte[] mine = h.getSharedSecretBytes();
        assertEquals(65, mine.length);
        KeyPair other = p256();
        Block peer = ecBlock(new KeyPair(other.getPublic(), null));
        h.setPeerBytes(peer.encode(false));
        Block own = new Block();
        own.decode(mine);
        ECPublicKey op = (ECPublicKey) other.getPublic();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(other.getPrivate());
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(new BigInteger(1, own.publicX), new BigInteger(1, own.publicY)), op.getParams())), true);
        assertArrayEquals(ka.generateSecret(), h.getPublicValueBytes());
        assertEquals(23, h.getRequestedKeyBits());
        // x25519 (29): the own value is the 32-byte u coordinate
        EncodedKeyHolder x = new EncodedKeyHolder();
        x.setCurveId(29, false);
        x.generatePrivateValue(0);
        byte[] u = x.getSharedSecretBytes();
        KeyPair xo = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        byte[] enc = xo.getPublic().getEncoded();
        x.setPeerBytes(Arrays.copyOfRange(enc, enc.length - 32, enc.length));
        byte[] reversed = new byte[32];
        for (int i = 0; i < 32; i++)
            reversed[i] = u[31 - i];
        ka = KeyAgreement.getInstance("XDH");
        ka.init(xo.getPrivate());
        ka.doPhase(KeyFactory.getInstance("XDH").generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, reversed))), true);
        assertArrayEquals(ka.generateSecret(), x.getPublicValueBytes());
    }

    // The ECC component

    @Test
    public void eccComponent() throws Exception {
        assertThrows(ProtocolException.class, () -> new CipherSession(null, null));
        use(CryptoEngine::new, Sha256Digest::new);
        KeyPair me = p256(), peer = p256();
        // ECDH shared secret through the default key derivation (variant 1, SHA-256 of Z)
        CipherSession cs = new CipherSession(null, null);
        cs.primaryInput.loadFrom(ecBlock(me), true);
        cs.tertiaryInput.loadFrom(ecBlock(new KeyPair(peer.getPublic(), null)), false);
        cs.transformData();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(peer.getPrivate());
        ka.doPhase(me.getPublic(), true);
        assertArrayEquals(sha("SHA-256", ka.generateSecret()), cs.resultBuf.toBytes());
        // verify a file's ECDSA signature: the file is hashed with the provider's digest
        byte[] msg = ascii("signed file");
        File in = File.createTempFile("ecc", ".in");
        try {
            Files.write(in.toPath(), msg);
            CipherSession v = new CipherSession(null, null);
            v.secondaryInput.loadFrom(ecBlock(new KeyPair(peer.getPublic(), null)), false);
            v.inputPath.setText(in.getPath());
            v.setupSource();
            v.signatureBuf.setBytes(jdkSign("SHA256withECDSA", peer.getPrivate(), msg));
            assertTrue(v.verifySignature());
            v.signatureBuf.setBytes(jdkSign("SHA256withECDSA", me.getPrivate(), msg));
            assertFalse(v.verifySignature());
        } finally {
            in.delete();
        }
        // Ed25519: the key as base64 DER, the data verified as a stream
        KeyPair ed = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        CipherSession e = new CipherSession(null, null);
        e.applyKey(Base64.getEncoder().encodeToString(ed.getPublic().getEncoded()));
        e.inputBytes.setBytes(msg);
        e.signatureBuf.setBytes(jdkSign("Ed25519", ed.getPrivate(), msg));
        assertTrue(e.verifyStreamSignature());
        // Ed25519 and X25519 private keys: the component derives their public keys (Ed25519's
        // digest is looked up by a hidden name)
        use(CryptoEngine::new, PublicKeyJobsTest::sha512);
        for (String curve : new String[] { "Ed25519", "X25519" }) {
            KeyPair pair = KeyPairGenerator.getInstance(curve).generateKeyPair();
            CipherSession k = new CipherSession(null, null);
            k.applyKey(Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            assertArrayEquals(curve, pair.getPublic().getEncoded(), ((CryptoEngine) k.engine.target).extractKeyBytes(false, false));
        }
        use(CryptoEngine::new, Sha256Digest::new);
        // signing goes through the JCE engine only; a derivation needs an own private key
        CipherSession s = new CipherSession(null, null);
        s.primaryInput.loadFrom(ecBlock(me), true);
        s.inputBytes.setBytes(msg);
        assertThrows(ClassCastException.class, () -> s.transformStreams(true));
        CipherSession n = new CipherSession(null, null);
        assertEquals(102, assertThrows(ProtocolException.class, n::transformData).errorCode);
    }

    // Finite-field Diffie-Hellman

    @Test
    public void diffieHellman() throws Exception {
        // the groups and the generator are hidden numbers
        assertThrows(NumberFormatException.class, () -> DhKeyAgreement.createSenderAgreement().init(false, 1024, false));
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH");
        g.initialize(2048);
        KeyPair jdk = g.generateKeyPair();
        DHParameterSpec group = ((DHPublicKey) jdk.getPublic()).getParams();
        for (DhKeyAgreement d : new DhKeyAgreement[] { DhKeyAgreement.createSenderAgreement(), DhKeyAgreement.createReceiverAgreement() }) {
            d.modulus = group.getP();
            d.generator = group.getG();
            d.keyBits = 2048;
            d.generateKeys();
            // the names are swapped: the "shared secret" is the own public value and the other way round
            byte[] own = d.getPaddedSharedSecret();
            assertEquals(256, own.length);
            d.setPeerBytes(u(((DHPublicKey) jdk.getPublic()).getY()));
            KeyAgreement ka = KeyAgreement.getInstance("DH");
            ka.init(jdk.getPrivate());
            ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(new BigInteger(1, own), group.getP(), group.getG())), true);
            assertArrayEquals(ka.generateSecret(), d.getPaddedPublicValue());
            assertThrows(IllegalArgumentException.class, () -> d.setPeerBytes(new byte[] { 1 }));
        }
        // the DH key pair keeps its prime now
        RsaKeyPairGenerator r = new RsaKeyPairGenerator();
        r.keySize = 512;
        Block pair = r.generateKeyPair(true);
        BigInteger prime = new BigInteger(1, pair.algorithm.fieldPrime);
        assertEquals(512, prime.bitLength());
        assertTrue(prime.isProbablePrime(40));
        // a safe prime, so the generator's order is large
        assertTrue(prime.shiftRight(1).isProbablePrime(40));
        BigInteger y = new BigInteger(1, pair.algorithm.baseX).modPow(new BigInteger(1, pair.privateKey), prime);
        assertEquals(y, new BigInteger(1, pair.publicKey));
        Block again = r.generateKeyPair(false);
        assertArrayEquals(pair.publicKey, again.publicKey);
        assertNull(again.privateKey);
    }

    @Test
    public void primeCandidates() throws Exception {
        StringBuilder odd = new StringBuilder();
        PrimeGenerator g = new PrimeGenerator(BigInteger.valueOf(3), BigInteger.valueOf(60), BigInteger.TWO);
        for (BigInteger c = g.nextCandidate(); c != null; c = g.nextCandidate())
            odd.append(c).append(' ');
        assertEquals("3 5 7 11 13 17 19 23 29 31 37 41 43 47 53 59 ", odd.toString());
        // a window without candidates ends the walk
        assertNull(new PrimeGenerator(BigInteger.valueOf(24), BigInteger.valueOf(28), BigInteger.ONE).nextCandidate());
        assertThrows(FormatException.class, () -> new PrimeGenerator(BigInteger.ONE, BigInteger.TEN, BigInteger.ZERO));
        // the search for a prime of a given residue, odd modulus
        BigInteger low = BigInteger.ONE.shiftLeft(64), modulus = BigInteger.valueOf(32749);
        BigInteger prime = CryptoUtil.findPrimeInRange(low, low.add(BigInteger.ONE.shiftLeft(24)), BigInteger.TWO, modulus);
        assertEquals(BigInteger.TWO, prime.mod(modulus));
        assertTrue(prime.isProbablePrime(40));
    }

    // JWE

    static final String RFC7516_A2_N = "sXchDaQebHnPiGvyDOAT4saGEUetSyo9MKLOoWFsueri23bOdgWp4Dy1WlUzewbgBHod5pcM9H95GQRV3JDXboIRROSBigeC5yjU1hGzHHyXss8UDprecbAYxknTcQkhslANGRUZmdTOQ5qTRsLAt6BTYuyvVRdhS8exSZEy_c4gs_7svlJJQ4H9_NxsiIoLwAEk7-Q3UXERGYw_75IDrGA84-lA_-Ct4eTlXHBIY2EaV7t7LjJaynVJCpkv4LKjTTAumiGUIuQhrNhZLuF_RJLqHpM2kgWFLU7-VTdL1VbC2tejvcI2BlMkEpk1BzBZI0KQB0GaDWFLN-aEAw3vRw";
    static final String RFC7516_A2_D = "VFCWOqXr8nvZNyaaJLXdnNPXZKRaWCjkU5Q2egQQpTBMwhprMzWzpR8Sxq1OPThh_J6MUD8Z35wky9b8eEO0pwNS8xlh1lOFRRBoNqDIKVOku0aZb-rynq8cxjDTLZQ6Fz7jSjR1Klop-YKaUHc9GsEofQqYruPhzSA-QgajZGPbE_0ZaVDJHfyd7UUBUKunFMScbflYAAOYJqVIVwaYR5zWEEceUjNnTNo_CVSj-VvXLO5VZfCUAVLgW4dpf1SrtZjSt34YLsRarSb127reG_DUwg9Ch-KyvjT1SkHgUWRVGcyly7uvVGRSDwsXypdrNinPA4jlhoNdizK2zF2CWQ";
    static final String RFC7516_A2 = "eyJhbGciOiJSU0ExXzUiLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0."
            + "UGhIOguC7IuEvf_NPVaXsGMoLOmwvc1GyqlIKOK1nN94nHPoltGRhWhw7Zx0-kFm1NJn8LE9XShH59_i8J0PH5ZZyNfGy2xGdULU7sHNF6Gp2vPLgNZ__deLKxGHZ7Pc"
            + "HALUzoOegEI-8E66jX2E4zyJKx-YxzZIItRzC5hlRirb6Y5Cl_p-ko3YvkkysZIFNPccxRU7qve1WYPxqbb2Yw8kZqa2rMWI5ng8OtvzlV7elprCbuPhcCdZ6XDP0_F8"
            + "rkXds2vE4X-ncOIM8hAYHHi29NX0mcKiRaD0-D-ljQTP-cFPgwCp6X-nZZd9OHBv-B3oWh2TbqmScqXMR4gp_A."
            + "AxY8DCtDaGlsbGljb3RoZQ.KDlTtXchhZTGufMYmOYGS4HffxPSUrfmqCHXaI9wOGY.9hH0vgRfYgPnAHOd8stkvw";
    static final String RFC7516_A3 = "eyJhbGciOiJBMTI4S1ciLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0.6KB707dM9YTIgHtLvtgWQ8mKwboJW3of9locizkDTHzBC2IlrT1oOQ."
            + "AxY8DCtDaGlsbGljb3RoZQ.KDlTtXchhZTGufMYmOYGS4HffxPSUrfmqCHXaI9wOGY.U0m_YmjN04DJvceFICbCVQ";
    static final String RFC7520_N = "maxhbsmBtdQ3CNrKvprUE6n9lYcregDMLYNeTAWcLj8NnPU9XIYegTHVHQjxKDSHP2l-F5jS7sppG1wgdAqZyhnWvXhYNvcM7RfgKxqNx_xAHx6f3yy7s-M9PSNCwPC2lh6UA"
            + "kR4I00EhV9lrypM9Pi4lBUop9t5fS9W5UNwaAllhrd-osQGPjIeI1deHTwx-ZTHu3C60Pu_LJIl6hKn9wbwaUmA4cR5Bd2pgbaY7ASgsjCUbtYJaNIHSoHXprUdJZKUMAzV0WOKPfA6OPI"
            + "4oypBadjvMZ4ZAj3BnXaSYsEZhaueTXvZB4eZOAjIyh2e_VOIKVMsnDrJYAVotGlvMQ";
    static final String RFC7520_D = "Kn9tgoHfiTVi8uPu5b9TnwyHwG5dK6RE0uFdlpCGnJN7ZEi963R7wybQ1PLAHmpIbNTztfrheoAniRV1NCIqXaW_qS461xiDTp4ntEPnqcKsyO5jMAji7-CL8vhpYYowNFvIesgMo"
            + "VaPRYMYT9TW63hNM0aWs7USZ_hLg6Oe1mY0vHTI3FucjSM86Nff4oIENt43r2fspgEPGRrdE6fpLc9Oaq-qeP1GFULimrRdndm-P8q8kvN3KHlNAtEgrQAgTTgz80S-3VD0FgWfgnb1PNmiu"
            + "PUxO8OpI9KDIfu_acc6fg14nsNaJqXe6RESvhGPH2afjHqSy_Fd2vpzj85bQQ";
    static final String RFC7520_5_1 = "eyJhbGciOiJSU0ExXzUiLCJraWQiOiJmcm9kby5iYWdnaW5zQGhvYmJpdG9uLmV4YW1wbGUiLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0."
            + "laLxI0j-nLH-_BgLOXMozKxmy9gffy2gTdvqzfTihJBuuzxg0V7yk1WClnQePFvG2K-pvSlWc9BRIazDrn50RcRai__3TDON395H3c62tIouJJ4XaRvYHFjZTZ2GXfz8YAImcc91Tfk0WX"
            + "C2F5Xbb71ClQ1DDH151tlpH77f2ff7xiSxh9oSewYrcGTSLUeeCt36r1Kt3OSj7EyBQXoZlN7IxbyhMAfgIe7Mv1rOTOI5I8NQqeXXW8VlzNmoxaGMny3YnGir5Wf6Qt2nBq4qDaPdnaAuu"
            + "GUGEecelIO1wx1BpyIfgvfjOhMBs9M8XL223Fg47xlGsMXdfuY-4jaqVw.bbd5sTkYwhAIqfHsx8DayA."
            + "0fys_TY_na7f8dwSfXLiYdHaA2DxUjD67ieF7fcVbIR62JhJvGZ4_FNVSiGc_raa0HnLQ6s1P2sv3Xzl1p1l_o5wR_RsSzrS8Z-wnI3Jvo0mkpEEnlDmZvDu_k8OWzJv7eZVEqiWKdyVzFhPp"
            + "iyQU28GLOpRc2VbVbK4dQKPdNTjPPEmRqcaGeTWZVyeSUvf5k59yJZxRuSvWFf6KrNtmRdZ8R4mDOjHSrM_s8uwIFcqt4r5GX8TKaI0zT5CbL5Qlw3sRc7u_hg0yKVOiRytEAEs3vZkcfLkP6n"
            + "bXdC_PkMdNS-ohP78T2O6_7uInMGhFeX4ctHG7VelHGiT93JfWDEQi5_V9UN1rhXNrYu-0fVMkZAKX3VWi7lzA6BP430m.kvKuFBXHe5mQr4lqgobAUg";
    static final String FRODO = "You can trust us to stick with you through thick and thin\u2013to the bitter end. And you can trust us to keep any secret of yours\u2013"
            + "closer than you keep it yourself. But you cannot trust us to let you face trouble alone, and go off without a word. We are your friends, Frodo.";
    static final String PLAIN = "Live long and prosper.";

    static PrivateKey rsaPrivate(String n, String d) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(new BigInteger(1, b64u(n)), new BigInteger(1, b64u(d))));
    }

    static PublicKey rsaPublic(String n) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, b64u(n)), BigInteger.valueOf(65537)));
    }

    static String decrypt(String jwe, byte[] key, crypto.DataSource source) {
        CipherStream3 c = new CipherStream3(null, null);
        c.writeInput(ascii(jwe));
        if (key != null)
            c.writeData(key);
        c.key = source;
        c.processStream();
        return c.getResult();
    }

    static String[] encrypt(int alg, int enc, byte[] key, crypto.DataSource source, String password) {
        CipherStream3 c = new CipherStream3(null, null);
        c.setAlgorithm(alg);
        c.setPadding(enc);
        c.writeInput(ascii(PLAIN));
        if (key != null)
            c.writeData(key);
        c.key = source;
        if (password != null)
            c.tagBuffer.set(password);
        c.process();
        return c.getResult().split("\\.", -1);
    }

    static String header(String[] parts) {
        return new String(b64u(parts[0]), StandardCharsets.UTF_8);
    }

    static String member(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static byte[] aesUnwrap(byte[] kek, byte[] wrapped) throws Exception {
        Cipher w = Cipher.getInstance("AESWrap");
        w.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, "AES"));
        return w.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded();
    }

    /** The JDK's reading of the content of a compact JWE (RFC 7518, sections 5.2 and 5.3). */
    static String content(String[] parts, byte[] cek) throws Exception {
        byte[] aad = ascii(parts[0]), iv = b64u(parts[2]), ct = b64u(parts[3]), tag = b64u(parts[4]);
        if (member(header(parts), "enc").contains("GCM")) {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
            c.updateAAD(aad);
            c.update(ct);
            return new String(c.doFinal(tag), StandardCharsets.UTF_8);
        }
        int half = cek.length / 2;
        String name = "HmacSHA" + half * 16;
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(cek, 0, half, name));
        mac.update(aad);
        mac.update(iv);
        mac.update(ct);
        mac.update(ByteBuffer.allocate(8).putLong(aad.length * 8L).array());
        assertArrayEquals(Arrays.copyOf(mac.doFinal(), half), tag);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, half, half, "AES"), new IvParameterSpec(iv));
        return new String(c.doFinal(ct), StandardCharsets.UTF_8);
    }

    @Test
    public void jweDecrypt() throws Exception {
        KeySource a2 = new KeySource(null, rsaPrivate(RFC7516_A2_N, RFC7516_A2_D));
        // the RSA engine is looked up by a hidden name
        assertThrows(ProtocolException.class, () -> decrypt(RFC7516_A2, null, a2));
        use(AsymmetricEngine::new, Sha1Digest::new);
        // RFC 7516 A.2 and RFC 7520 5.1 (RSA1_5 with A128CBC-HS256)
        assertEquals(PLAIN, decrypt(RFC7516_A2, null, a2));
        assertEquals(FRODO, decrypt(RFC7520_5_1, null, new KeySource(null, rsaPrivate(RFC7520_N, RFC7520_D))));
        // the header's members are walked by a hidden path, so none is read: every message is taken
        // as RSA1_5 with A128CBC-HS256, and RFC 7516 A.3 (A128KW) fails its tag
        byte[] a3Key = b64u("GawgguFyGrWKav7AX4VKUg");
        String[] a3 = RFC7516_A3.split("\\.");
        assertEquals(PLAIN, content(a3, aesUnwrap(a3Key, b64u(a3[1]))));
        assertEquals(115, assertThrows(ProtocolException.class, () -> decrypt(RFC7516_A3, a3Key, a2)).errorCode);
        // a changed tag, a missing part
        String changed = RFC7516_A2.substring(0, RFC7516_A2.length() - 2) + "xw";
        assertEquals(115, assertThrows(ProtocolException.class, () -> decrypt(changed, null, a2)).errorCode);
        String cut = RFC7516_A2.substring(0, RFC7516_A2.lastIndexOf('.'));
        assertThrows(ProtocolException.class, () -> decrypt(cut, null, a2));
    }

    @Test
    public void jweEncrypt() throws Exception {
        // dir with each content encryption, read back by the JDK
        for (int enc = 0; enc < 6; enc++) {
            byte[] cek = new byte[MessageRecord.KIND_LENGTHS[enc]];
            Arrays.fill(cek, (byte) enc);
            String[] parts = encrypt(6, enc, cek, null, null);
            assertEquals("{\"alg\":\"dir\",\"enc\":\"" + MessageRecord.KIND_NAMES[enc] + "\"}", header(parts));
            assertEquals("", parts[1]);
            assertEquals(PLAIN, content(parts, cek));
        }
        // A128KW and A256GCMKW
        byte[] kek = b64u("GawgguFyGrWKav7AX4VKUg");
        String[] kw = encrypt(3, 0, kek, null, null);
        assertEquals(PLAIN, content(kw, aesUnwrap(kek, b64u(kw[1]))));
        byte[] kek256 = new byte[32];
        String[] gcmkw = encrypt(13, 5, kek256, null, null);
        Cipher g = Cipher.getInstance("AES/GCM/NoPadding");
        g.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kek256, "AES"), new GCMParameterSpec(128, b64u(member(header(gcmkw), "iv"))));
        g.update(b64u(gcmkw[1]));
        assertEquals(PLAIN, content(gcmkw, g.doFinal(b64u(member(header(gcmkw), "tag")))));
        // rules: the key must fit the algorithm, and RSA needs a key source
        assertEquals(106, assertThrows(ProtocolException.class, () -> encrypt(3, 0, new byte[24], null, null)).errorCode);
        assertEquals(106, assertThrows(ProtocolException.class, () -> encrypt(6, 3, new byte[32], null, null)).errorCode);
        assertEquals(110, assertThrows(ProtocolException.class, () -> encrypt(0, 0, null, null, null)).errorCode);
        // RSA, PBES2 and ECDH-ES look their engine, MAC or digest up by hidden names
        PublicKey frodo = rsaPublic(RFC7520_N);
        assertThrows(ProtocolException.class, () -> encrypt(0, 3, null, new KeySource(frodo, null), null));
        assertThrows(ProtocolException.class, () -> encrypt(14, 0, null, null, "Thus from my lips, by yours, my sin is purged."));
        use(AsymmetricEngine::new, Sha1Digest::new);
        String[] rsa15 = encrypt(0, 3, null, new KeySource(frodo, null), null);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, rsaPrivate(RFC7520_N, RFC7520_D));
        assertEquals(PLAIN, content(rsa15, c.doFinal(b64u(rsa15[1]))));
        String[] oaep = encrypt(1, 0, null, new KeySource(frodo, null), null);
        c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        c.init(Cipher.DECRYPT_MODE, rsaPrivate(RFC7520_N, RFC7520_D));
        assertEquals(PLAIN, content(oaep, c.doFinal(b64u(oaep[1]))));
        // the own output cannot be read back: the header is not read (see jweDecrypt)
        assertThrows(ProtocolException.class, () -> decrypt(String.join(".", rsa15), null, new KeySource(null, rsaPrivate(RFC7520_N, RFC7520_D))));
        // PBES2-HS256+A128KW (RFC 7518 4.8): PBKDF2 over "alg" || 0 || p2s
        use(AsymmetricEngine::new, Sha256Digest::new);
        String password = "Thus from my lips, by yours, my sin is purged.";
        String[] pbes2 = encrypt(14, 0, null, null, password);
        byte[] p2s = b64u(member(header(pbes2), "p2s"));
        byte[] salt = new byte[19 + p2s.length];
        System.arraycopy(ascii("PBES2-HS256+A128KW"), 0, salt, 0, 18);
        System.arraycopy(p2s, 0, salt, 19, p2s.length);
        byte[] pbKek = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, Integer.parseInt(member(header(pbes2), "p2c")), 128)).getEncoded();
        assertEquals(PLAIN, content(pbes2, aesUnwrap(pbKek, b64u(pbes2[1]))));
        assertEquals(108, assertThrows(ProtocolException.class, () -> encrypt(14, 0, null, null, null)).errorCode);
        // ECDH-ES and ECDH-ES+A128KW: the Concat KDF of RFC 7518 4.6 over the JDK's ECDH
        use(CryptoEngine::new, Sha256Digest::new);
        KeyPair recipient = p256();
        for (int alg : new int[] { 7, 8 }) {
            String[] parts = encrypt(alg, alg == 7 ? 3 : 0, null, new KeySource(recipient.getPublic(), null), null);
            String h = header(parts);
            ECPublicKey epk = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
                    new ECPoint(new BigInteger(1, b64u(member(h, "x"))), new BigInteger(1, b64u(member(h, "y")))),
                    ((ECPublicKey) recipient.getPublic()).getParams()));
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(recipient.getPrivate());
            ka.doPhase(epk, true);
            String algorithmId = alg == 7 ? "A128GCM" : "ECDH-ES+A128KW";
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(new byte[] { 0, 0, 0, 1 });
            md.update(ka.generateSecret());
            md.update(ByteBuffer.allocate(4).putInt(algorithmId.length()).array());
            md.update(ascii(algorithmId));
            md.update(new byte[8]);
            md.update(ByteBuffer.allocate(4).putInt(128).array());
            byte[] derived = Arrays.copyOf(md.digest(), 16);
            assertEquals(PLAIN, content(parts, alg == 7 ? derived : aesUnwrap(derived, b64u(parts[1]))));
        }
    }

    // The JWS protected header

    @Test
    public void jwsHeader() throws Exception {
        MimeType m = new MimeType();
        // the algorithm names are hidden: a real one is unknown, the blank one is the first
        m.setType("RS256");
        assertEquals(-1, m.typeCode);
        m.setType("");
        assertEquals(0, m.typeCode);
        Vector out = new Vector();
        m.addHeaderParams(out);
        assertEquals(1, out.size());
        ParamPair alg = (ParamPair) out.get(0);
        assertEquals("", alg.first.text());
        assertEquals("", alg.second.text());
        assertEquals(2, alg.version);
        // certificate parameters need a described certificate that is not a primary one
        m.typeCode = 3;
        m.flags = 1;
        m.owner = new crypto.DataSource();
        assertEquals(205, assertThrows(ProtocolException.class, () -> m.addHeaderParams(new Vector())).errorCode);
        m.flags = 8;
        assertEquals(206, assertThrows(ProtocolException.class, () -> m.addHeaderParams(new Vector())).errorCode);
    }
}

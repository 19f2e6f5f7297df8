package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import c.SoftwareStore;
import crypto.DataSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ASN.1, certificates and key stores, used through the library's own classes.
 * <p>
 * Test data: a PKCS#12 key store and a CRL made by keytool in {@link #setUp()}, a JKS store, keys
 * and encodings made with the JDK, and three small CMS files under src/test/resources/crypto2/
 * made once with OpenSSL from a throw-away RSA-1024 key ("hello asn1" as content):
 * {@code cms -encrypt -aes128} (enveloped-data.der), {@code cms -sign -nocerts -nosmimecap}
 * (signed-data.der) and the same with {@code -keyid} (signed-data-keyid.der).
 */
public class Asn1JobsTest {

    static final String PASSWORD = "changeit";
    static final String SUBJECT = "CN=Test CA, O=Example, C=US";

    static File dir;
    static File pfxFile;
    static File jksFile;
    static byte[] pfx;
    static byte[] jks;
    static byte[] crl;
    static X509Certificate cert;
    static PrivateKey key;

    static final HexFormat HEX = HexFormat.of();

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("asn1jobs").toFile();
        pfxFile = new File(dir, "store.p12");
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Test CA,O=Example,C=US", "-validity", "30",
                "-ext", "san=dns:test.example.com,email:ca@example.com,ip:127.0.0.1",
                "-keystore", pfxFile.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        File crlFile = new File(dir, "list.crl");
        keytool("-gencrl", "-id", "1234:1", "-id", "5678", "-alias", "ca", "-file", crlFile.getPath(),
                "-keystore", pfxFile.getPath(), "-storepass", PASSWORD);
        pfx = Files.readAllBytes(pfxFile.toPath());
        crl = Files.readAllBytes(crlFile.toPath());

        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(new java.io.ByteArrayInputStream(pfx), PASSWORD.toCharArray());
        cert = (X509Certificate) p12.getCertificate("ca");
        key = (PrivateKey) p12.getKey("ca", PASSWORD.toCharArray());

        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("ca", key, PASSWORD.toCharArray(), new java.security.cert.Certificate[] { cert });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD.toCharArray());
        jks = out.toByteArray();
        jksFile = new File(dir, "store.jks");
        Files.write(jksFile.toPath(), jks);
    }

    @AfterClass
    public static void tearDown() {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0)
            throw new IllegalStateException("keytool failed: " + new String(output));
    }

    static byte[] resource(String name) throws Exception {
        try (InputStream in = Asn1JobsTest.class.getResourceAsStream("/crypto2/" + name)) {
            return in.readAllBytes();
        }
    }

    static BerStream tree(byte[] der) {
        BerStream root = new BerStream(der);
        root.parseAll();
        return root;
    }

    /** The content of [0] EXPLICIT of a ContentInfo (its one element). */
    static byte[] contentOf(byte[] contentInfo) {
        return tree(contentInfo).getChild(1).getChild(0).bytes;
    }

    static byte[] hex(String text) {
        return HEX.parseHex(text.replace(" ", ""));
    }

    interface Action {
        void run() throws Exception;
    }

    static ProtocolException expectProtocol(Action action) {
        try {
            action.run();
        } catch (ProtocolException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError("not a ProtocolException", e);
        }
        fail("no ProtocolException");
        return null;
    }

    static byte[] encode(TlvElement element) {
        return element.toBytes();
    }

    // ---- BER/DER reading and writing ----

    @Test
    public void berStreamWritesAndReadsX690Encodings() {
        BerStream out = new BerStream();
        out.beginSequence();
        out.writeInteger(0);
        out.writeInteger(127);
        out.writeInteger(128);
        out.writeInteger(-129);
        out.writeIntegerBytes(hex("80"));
        out.writeOid("1.2.840.113549");
        out.writeNull();
        out.writeBitString(hex("06 6e 5d c0"), 3);
        out.writeOctetString(new byte[200]);
        out.finishConstructed();
        byte[] der = out.toBytes();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(hex("30 81 ed 020100 02017f 02020080 0202ff7f 02020080 06062a864886f70d 0500 0304066e5dc0 0481c8"));
        expected.writeBytes(new byte[200]);
        assertArrayEquals(expected.toByteArray(), der);
        assertTrue(BerStream.isValidEncoding(der));

        BerStream in = new BerStream(der).readNested();
        assertEquals(0x30, in.getOuterTag());
        assertEquals(0, in.readInteger());
        assertEquals(127, in.readInteger());
        assertEquals(128, in.readInteger());
        assertEquals(-129, in.readInteger());
        assertEquals(128, in.readInteger());
        assertEquals("1.2.840.113549", in.oid());
        assertEquals(0, in.readContent().length);
        assertArrayEquals(hex("6e 5d c0"), in.readBitString());
        assertEquals(200, in.readContent().length);
        assertTrue(in.isAtEnd());

        BerStream root = tree(der);
        assertEquals(9, root.childCount());
        assertEquals(6, root.getChild(5).tag);
        assertEquals(128, root.getChild(2).readInteger());

        // BER: an indefinite-length constructed OCTET STRING is read as its joined segments
        BerStream ber = new BerStream(hex("24 80 0402 0102 0401 03 0000"));
        assertArrayEquals(hex("01 02 03"), ber.readContent());
    }

    @Test
    public void berStreamRejectsBadEncodings() {
        // a length running past the data
        assertEquals(447, expectProtocol(() -> new BerStream(hex("04 05 0102")).readContent()).errorCode);
        // more than four length octets
        assertEquals(446, expectProtocol(() -> new BerStream(hex("04 85 0000000001 00")).readContent()).errorCode);
        // high tag numbers are not supported
        assertEquals(305, expectProtocol(() -> new BerStream(hex("1f 22 01 00")).readContent()).errorCode);
        // an INTEGER wider than an int, and a BIT STRING with more than 7 unused bits
        assertEquals(446, expectProtocol(() -> new BerStream(hex("02 05 0100000000")).readInteger()).errorCode);
        // leading zero octets beyond four are skipped, and the next element is left alone
        BerStream wide = new BerStream(hex("02 05 007fffffff 02 01 05"));
        assertEquals(Integer.MAX_VALUE, wide.readInteger());
        assertEquals(5, wide.readInteger());
        assertEquals(446, expectProtocol(() -> new BerStream(hex("03 02 08 00")).readBitString()).errorCode);
        // trailing data and truncation fail the encoding check
        assertFalse(BerStream.isValidEncoding(hex("02 01 05 00")));
        assertTrue(BerStream.checkEncoding(hex("02 01 05 00"), true));
        assertFalse(BerStream.isValidEncoding(hex("30 03 02 01")));
        // the element classes: truncated input and a wrong tag
        assertEquals(447, expectProtocol(() -> new BytesField().decode(hex("04 03 01"))).errorCode);
        assertEquals(222, expectProtocol(() -> new BytesField().decode(hex("02 01 01"))).errorCode);
    }

    // ---- structure codecs ----

    @Test
    public void rsaKeysDecodeAndEncodeBack() {
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
        FilterChainEncoder info = new FilterChainEncoder();
        info.decode(key.getEncoded());
        byte[] pkcs1 = info.hashFilter.content;

        ChunkCodec priv = new ChunkCodec();
        priv.decode(pkcs1);
        assertEquals(0, priv.preamble.value);
        assertEquals(rsa.getModulus(), new BigInteger(1, priv.first.content));
        assertEquals(rsa.getPublicExponent(), new BigInteger(1, priv.second.content));
        assertEquals(rsa.getPrivateExponent(), new BigInteger(1, priv.third.content));
        assertEquals(rsa.getPrimeP(), new BigInteger(1, priv.fourth.content));
        assertEquals(rsa.getPrimeQ(), new BigInteger(1, priv.fifth.content));
        assertEquals(rsa.getPrimeExponentP(), new BigInteger(1, priv.sixth.content));
        assertEquals(rsa.getPrimeExponentQ(), new BigInteger(1, priv.seventh.content));
        assertEquals(rsa.getCrtCoefficient(), new BigInteger(1, priv.eighth.content));
        assertFalse(priv.checksumOption.present);
        assertArrayEquals(pkcs1, encode(priv));

        byte[] rsaPublic = tree(cert.getPublicKey().getEncoded()).getChild(1).readBitString();
        ChainedTransform pub = new ChainedTransform();
        pub.decode(rsaPublic);
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), new BigInteger(1, pub.head.content));
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getPublicExponent(), new BigInteger(1, pub.tail.content));
        assertArrayEquals(rsaPublic, encode(pub));
    }

    @Test
    public void rsaPrivateKeyOtherPrimesAndErrors() {
        // version 1 with otherPrimeInfos (small stand-in values): the optional SEQUENCE keeps its tag
        FilterChainEncoder info = new FilterChainEncoder();
        info.decode(key.getEncoded());
        BerStream parts = tree(info.hashFilter.content);
        BerStream out = new BerStream();
        out.beginSequence();
        out.writeInteger(1);
        for (int i = 1; i <= 8; i++)
            out.writeRaw(parts.getChild(i).bytes);
        out.writeRaw(hex("30 0b 30 09 020103 020105 020107"));
        out.finishConstructed();
        byte[] multiPrime = out.toBytes();
        ChunkCodec priv = new ChunkCodec();
        priv.decode(multiPrime);
        assertEquals(1, priv.preamble.value);
        assertTrue(priv.checksumOption.present);
        CompositeCoder other = (CompositeCoder) priv.checksumOption.getChild(0);
        assertEquals(7, other.thirdCoder.value);
        assertArrayEquals(multiPrime, encode(priv));

        // truncated inside otherPrimeInfos, truncated key, wrong tag
        byte[] cut = Arrays.copyOf(multiPrime, multiPrime.length - 1);
        assertEquals(447, expectProtocol(() -> new ChunkCodec().decode(cut)).errorCode);
        assertEquals(447, expectProtocol(() -> new ChunkCodec().decode(Arrays.copyOf(multiPrime, 300))).errorCode);
        byte[] set = multiPrime.clone();
        set[0] = 0x31;
        assertEquals(222, expectProtocol(() -> new ChunkCodec().decode(set)).errorCode);
    }

    @Test
    public void oaepParametersDecodeAndEncodeBack() throws Exception {
        java.security.AlgorithmParameters jdk = java.security.AlgorithmParameters.getInstance("OAEP");
        jdk.init(new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                new PSource.PSpecified("label".getBytes())));
        byte[] der = jdk.getEncoded();
        ContextSpecificTagger oaep = new ContextSpecificTagger();
        oaep.decode(der);
        assertEquals("2.16.840.1.101.3.4.2.1", oaep.contextTag0.header.oid);
        assertEquals("1.2.840.113549.1.1.8", oaep.contextTag1.header.oid);
        assertEquals("2.16.840.1.101.3.4.2.1", oaep.contextTag1.nested.header.oid);
        assertEquals("1.2.840.113549.1.1.9", oaep.contextTag2.header.oid);
        assertArrayEquals("label".getBytes(), oaep.contextTag2.activeCoder.content);
        assertArrayEquals(der, encode(oaep));
    }

    @Test
    public void oaepParametersRules() throws Exception {
        java.security.AlgorithmParameters jdk = java.security.AlgorithmParameters.getInstance("OAEP");
        jdk.init(OAEPParameterSpec.DEFAULT);
        byte[] der = jdk.getEncoded();
        // the defaults that encode leaves out are hidden strings: SHA-1 and MGF1-SHA1 are written
        ContextSpecificTagger sha1 = new ContextSpecificTagger();
        sha1.decode(der);
        assertEquals("1.3.14.3.2.26", sha1.contextTag0.header.oid);
        assertArrayEquals(der, encode(sha1));

        // parameters that end after [1] (pSourceAlgorithm left at its default) decode
        BerStream fields = tree(der);
        BerStream out = new BerStream();
        out.beginSequence();
        out.writeRaw(fields.getChild(0).bytes);
        out.writeRaw(fields.getChild(1).bytes);
        out.finishConstructed();
        ContextSpecificTagger noLabel = new ContextSpecificTagger();
        noLabel.decode(out.toBytes());
        assertEquals("1.2.840.113549.1.1.8", noLabel.contextTag1.header.oid);
        assertNull(noLabel.contextTag2.header.oid);

        assertEquals(447, expectProtocol(() -> new ContextSpecificTagger().decode(Arrays.copyOf(der, 30))).errorCode);
        byte[] set = der.clone();
        set[0] = 0x31;
        assertEquals(222, expectProtocol(() -> new ContextSpecificTagger().decode(set)).errorCode);
    }

    @Test
    public void contentInfoDecodesAndEncodesBack() throws Exception {
        // the encapsulated ContentInfo of a detached signature: content type only
        byte[] contentInfo = tree(contentOf(resource("signed-data.der"))).getChild(2).bytes;
        BodyEncoder info = new BodyEncoder();
        info.decode(contentInfo);
        assertEquals("1.2.840.113549.1.7.1", info.contentType.oid);
        assertFalse(info.content.enabled);
        assertArrayEquals(contentInfo, encode(info));
    }

    @Test
    public void contentInfoContentTypesAreHidden() throws Exception {
        // the OIDs that pick the content's type are hidden strings: any content is refused
        ProtocolException e = expectProtocol(() -> new BodyEncoder().decode(resource("signed-data.der")));
        assertEquals(224, e.errorCode);
        assertEquals("1.2.840.113549.1.7.2", e.getMessage());
        assertEquals(224, expectProtocol(() -> new BodyEncoder().decode(resource("enveloped-data.der"))).errorCode);
        // the same for the PKCS#12 certBag's ContentInfo-like {certId, [0] cert}
        BerStream bag = new BerStream();
        bag.beginSequence();
        bag.writeOid("1.2.840.113549.1.9.22.1");
        bag.beginConstructed(0xa0);
        bag.writeOctetString(cert.getEncoded());
        bag.finishConstructed();
        bag.finishConstructed();
        e = expectProtocol(() -> new GcmEngine().decode(bag.toBytes()));
        assertEquals(224, e.errorCode);
        assertEquals("1.2.840.113549.1.9.22.1", e.getMessage());

        byte[] detached = tree(contentOf(resource("signed-data.der"))).getChild(2).bytes;
        assertEquals(447, expectProtocol(() -> new BodyEncoder().decode(Arrays.copyOf(detached, 8))).errorCode);
        assertEquals(222, expectProtocol(() -> new BodyEncoder().decode(hex("31 03 06 01 00"))).errorCode);
    }

    @Test
    public void certificatesStopAtTheHiddenKeyAlgorithms() throws Exception {
        byte[] der = cert.getEncoded();
        // every certificate path reads the SubjectPublicKeyInfo, whose algorithm OIDs are hidden
        ProtocolException e = expectProtocol(() -> new CertHolder2().decode(der));
        assertEquals(225, e.errorCode);
        assertTrue(e.getMessage(), e.getMessage().contains("1.2.840.113549.1.1.1"));
        assertEquals(225, expectProtocol(() -> new DataHolder(der)).errorCode);
        assertEquals(225, expectProtocol(() -> new HandshakeMessage().decode(cert.getTBSCertificate())).errorCode);
        assertEquals(225, expectProtocol(() -> new CachedThreeFieldSequence().decode(der)).errorCode);
        assertEquals(225, expectProtocol(() -> new PacketDecoder().decode(cert.getPublicKey().getEncoded())).errorCode);

        // the choice is picked by the first tag: SEQUENCE or [0]; others are refused
        byte[] other = der.clone();
        other[0] = 0x31;
        assertEquals(222, expectProtocol(() -> new CertHolder2().decode(other)).errorCode);
        // truncated before the key is reached
        assertEquals(447, expectProtocol(() -> new CertHolder2().decode(Arrays.copyOf(der, 100))).errorCode);
        // a preset encoding is written as it is
        CertHolder2 holder = new CertHolder2();
        holder.zeroNode = new CachedThreeFieldSequence();
        holder.zeroNode.cachedEncoding = der;
        assertArrayEquals(der, encode(holder));
        assertEquals(226, expectProtocol(() -> encode(new CertHolder2())).errorCode);
    }

    @Test
    public void timeTypes() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String notBefore = utc.format(cert.getNotBefore());
        byte[] utcTime = tree(cert.getTBSCertificate()).getChild(4).getChild(0).bytes;
        CodeString time = new CodeString();
        time.decode(utcTime);
        assertEquals(23, time.tag);
        assertEquals(notBefore, time.value);
        // the century prefixes are hidden strings: the two-digit year stays as it is; 'Z' is trimmed
        assertEquals(notBefore.substring(0, 12), time.normalize());
        assertArrayEquals(utcTime, encode(time));

        byte[] generalized = hex("18 0f 3230353031323331323335393539 5a");
        CodeString later = new CodeString();
        later.decode(generalized);
        assertEquals(24, later.tag);
        assertEquals("20501231235959", later.normalize());
        assertArrayEquals(generalized, encode(later));

        CodeString bad = new CodeString();
        bad.decode(hex("17 0b 32363132313430323037 5a"));
        expectProtocol(() -> bad.normalize());
    }

    @Test
    public void subjectPublicKeyInfoEncodes() throws Exception {
        // decoding stops at the hidden algorithm OIDs (see above); encoding gives the JDK's bytes
        byte[] spki = cert.getPublicKey().getEncoded();
        PacketDecoder rsa = new PacketDecoder();
        rsa.header.header.oid = "1.2.840.113549.1.1.1";
        byte[] bits = tree(spki).getChild(1).readContent();
        rsa.trailer.content = bits;
        assertArrayEquals(spki, encode(rsa));

        KeyPair ed = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] edSpki = ed.getPublic().getEncoded();
        BytesNode node = new BytesNode();
        node.value = "1.3.101.112";
        node.data = Arrays.copyOfRange(edSpki, edSpki.length - 32, edSpki.length);
        assertArrayEquals(edSpki, encode(node));

        // a BIT STRING with unused bits is refused before the OID is looked at
        byte[] odd = spki.clone();
        odd[spki.length - bits.length] = 1;
        ProtocolException e = expectProtocol(() -> new PacketDecoder().decode(odd));
        assertEquals(225, e.errorCode);
        assertFalse(e.getMessage().contains("1.2.840.113549.1.1.1"));
    }

    @Test
    public void namesAndValidityDecodeAndEncodeBack() throws Exception {
        BerStream tbs = tree(cert.getTBSCertificate());
        byte[] validity = tbs.getChild(4).bytes;
        TwoFieldSequence period = new TwoFieldSequence();
        period.decode(validity);
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(cert.getNotBefore()), period.first.value);
        assertEquals(utc.format(cert.getNotAfter()), period.second.value);
        assertArrayEquals(validity, encode(period));

        // the subject Name: one RelativeDistinguishedName per attribute, C, O, CN
        BerStream name = tbs.getChild(5);
        String[] oids = { "2.5.4.6", "2.5.4.10", "2.5.4.3" };
        String[] values = { "US", "Example", "Test CA" };
        for (int i = 0; i < 3; i++) {
            byte[] rdnDer = name.getChild(i).bytes;
            SequenceList rdn = new SequenceList();
            rdn.decode(rdnDer);
            PairedEncoder pair = (PairedEncoder) rdn.getChild(0);
            assertEquals(oids[i], pair.firstStage.oid);
            assertEquals(values[i], new String(pair.secondStage.content, "UTF-8"));
            assertArrayEquals(rdnDer, encode(rdn));
        }
    }

    @Test
    public void generalNamesDecodeAndEncodeBack() throws Exception {
        byte[] names = new BerStream(cert.getExtensionValue("2.5.29.17")).readContent();
        SequenceOfType general = new SequenceOfType();
        general.decode(names);
        assertEquals(3, general.childCount());
        TaggedField dns = (TaggedField) general.getChild(0);
        assertEquals(0x82, dns.tag);
        assertEquals("test.example.com", dns.text);
        assertEquals("ca@example.com", ((TaggedField) general.getChild(1)).text);
        // the IPv4 address is joined with a hidden separator, which is blank
        TaggedField ip = (TaggedField) general.getChild(2);
        assertEquals(0x87, ip.tag);
        assertEquals("127001", ip.text);
        // so it cannot be split back into four parts when encoding
        expectProtocol(() -> encode(general));
        general.children.removeElementAt(2);
        BerStream parts = tree(names);
        BerStream out = new BerStream();
        out.beginSequence();
        out.writeRaw(parts.getChild(0).bytes);
        out.writeRaw(parts.getChild(1).bytes);
        out.finishConstructed();
        assertArrayEquals(out.toBytes(), encode(general));

        assertEquals(447, expectProtocol(() -> new SequenceOfType().decode(Arrays.copyOf(names, 12))).errorCode);
        // a directory name is kept as its raw content
        SequenceOfType directory = new SequenceOfType();
        directory.decode(new byte[] { 0x30, 4, (byte) 0xA4, 2, 0x30, 0 });
        assertEquals(1, directory.childCount());
        // an other name whose type is not known (the known ones are hidden) is refused
        byte[] otherName = { 0x30, 12, (byte) 0xA0, 10, 6, 3, 0x2A, 3, 4, (byte) 0xA0, 3, 0x0C, 1, 0x41 };
        assertEquals(224, expectProtocol(() -> new SequenceOfType().decode(otherName)).errorCode);
        // a four-octet length that no array can hold is refused
        byte[] huge = { 0x30, (byte) 0x84, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0 };
        assertEquals(446, expectProtocol(() -> new SequenceOfType().decode(huge)).errorCode);
    }

    @Test
    public void signedDataAndSignerInfoDecodeAndEncodeBack() throws Exception {
        byte[] signedData = contentOf(resource("signed-data.der"));
        SectionCodec data = new SectionCodec();
        data.decode(signedData);
        assertEquals(1, data.header.value);
        assertEquals("2.16.840.1.101.3.4.2.1", ((ChainedCoder) data.payload.getChild(0)).header.oid);
        assertEquals("1.2.840.113549.1.7.1", data.checksum.contentType.oid);
        assertFalse(data.padding.present);
        assertEquals(1, data.footer.childCount());

        FrameDecoder signer = (FrameDecoder) data.footer.getChild(0);
        assertEquals(1, signer.header.value);
        assertEquals("O=Example,CN=Fixture",
                new javax.security.auth.x500.X500Principal(signer.leftChannel.header.data).getName());
        assertEquals(20, signer.leftChannel.body.payload.length);
        assertEquals("2.16.840.1.101.3.4.2.1", signer.scaleFactors.header.oid);
        assertEquals(3, signer.extension.childCount());
        // the messageDigest attribute holds SHA-256 of the signed text
        byte[] digestAttribute = tree(((TlvElement) signer.extension.getChild(2)).toBytes()).getChild(1).getChild(0).readContent();
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("hello asn1".getBytes()), digestAttribute);
        assertEquals("1.2.840.113549.1.1.1", signer.tail.header.oid);
        assertEquals(128, signer.ancillary.content.length);
        assertArrayEquals(signedData, encode(data));
    }

    @Test
    public void signedDataRules() throws Exception {
        // a version 3 SignerInfo names its key by subjectKeyIdentifier
        byte[] signedData = contentOf(resource("signed-data-keyid.der"));
        SectionCodec data = new SectionCodec();
        data.decode(signedData);
        assertEquals(3, data.header.value);
        FrameDecoder signer = (FrameDecoder) data.footer.getChild(0);
        assertEquals(3, signer.header.value);
        assertEquals(20, signer.rightChannel.content.length);
        byte[] signerInfos = tree(signedData).getChild(3).bytes;
        assertArrayEquals(signerInfos, encode(data.footer));
        // the SignedData itself is always written as version 1
        byte[] version1 = signedData.clone();
        assertEquals(3, version1[6]);
        version1[6] = 1;
        assertArrayEquals(version1, encode(data));

        // certificates inside a SignedData stop at their hidden key algorithms
        byte[] bundle = CertificateFactory.getInstance("X.509")
                .generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7");
        SectionCodec withCerts = new SectionCodec();
        assertEquals(225, expectProtocol(() -> withCerts.decode(contentOf(bundle))).errorCode);
        // a certs-only SignedData without certificates decodes
        byte[] empty = contentOf(CertificateFactory.getInstance("X.509")
                .generateCertPath(Collections.<X509Certificate>emptyList()).getEncoded("PKCS7"));
        SectionCodec none = new SectionCodec();
        none.decode(empty);
        assertEquals(0, none.footer.childCount());
        assertArrayEquals(empty, encode(none));

        assertEquals(447, expectProtocol(() -> new SectionCodec().decode(Arrays.copyOf(signedData, 200))).errorCode);
    }

    @Test
    public void envelopedDataDecodesAndEncodesBack() throws Exception {
        byte[] enveloped = contentOf(resource("enveloped-data.der"));
        RecordNode data = new RecordNode();
        data.decode(enveloped);
        assertEquals(0, data.head.value);
        assertEquals(1, data.body.childCount());
        MessageCodec recipient = (MessageCodec) data.body.getChild(0);
        assertEquals(0, recipient.headerCodec.value);
        assertEquals("O=Example,CN=Fixture",
                new javax.security.auth.x500.X500Principal(recipient.payloadCodec.header.data).getName());
        assertEquals("1.2.840.113549.1.1.1", recipient.checksumCodec.header.oid);
        assertEquals(128, recipient.paddingCodec.content.length);
        assertEquals("1.2.840.113549.1.7.1", data.tail.versionField.oid);
        assertEquals("2.16.840.1.101.3.4.1.2", data.tail.serialField.header.oid);
        assertEquals(16, data.tail.serialField.activeCoder.content.length);
        assertEquals(16, data.tail.bodyField.content.length);
        // encryptedContent is [0] IMPLICIT OCTET STRING (0x80)
        assertArrayEquals(enveloped, encode(data));

        assertEquals(447, expectProtocol(() -> new RecordNode().decode(Arrays.copyOf(enveloped, 150))).errorCode);
        byte[] set = enveloped.clone();
        set[0] = 0x31;
        assertEquals(222, expectProtocol(() -> new RecordNode().decode(set)).errorCode);
    }

    @Test
    public void digestInfoDecodesAndEncodesBack() throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update("hello".getBytes());
        byte[] signature = signer.sign();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
        byte[] der = rsa.doFinal(signature);
        // RFC 8017 section 9.2, note 1: the SHA-256 DigestInfo prefix
        assertArrayEquals(hex("3031300d060960864801650304020105000420"), Arrays.copyOf(der, 19));

        TwoStageBlockEncoder info = new TwoStageBlockEncoder();
        info.decode(der);
        assertEquals("2.16.840.1.101.3.4.2.1", info.header.header.oid);
        assertEquals(5, info.header.activeCoder.tag);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("hello".getBytes()), info.body.content);
        assertArrayEquals(der, encode(info));

        byte[] octets = der.clone();
        octets[2] = 0x04;
        assertEquals(222, expectProtocol(() -> new TwoStageBlockEncoder().decode(octets)).errorCode);
        assertEquals(447, expectProtocol(() -> new TwoStageBlockEncoder().decode(Arrays.copyOf(der, 40))).errorCode);
    }

    @Test
    public void crlIsRead() throws Exception {
        X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new java.io.ByteArrayInputStream(crl));
        FrameParser list = new FrameParser();
        list.parse(crl);
        assertEquals(jdk.getSigAlgOID(), list.name);
        assertEquals("CN=Test CA,O=Example,C=US", list.path);
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // the century prefix is a hidden string: the two-digit year stays
        assertEquals(utc.format(jdk.getThisUpdate()), list.query);
        assertEquals(2, list.blocks.size());
        assertArrayEquals(BigInteger.valueOf(1234).toByteArray(), (byte[]) list.blocks.get(0));
        assertArrayEquals(BigInteger.valueOf(5678).toByteArray(), (byte[]) list.blocks.get(1));
        assertEquals(utc.format(jdk.getRevokedCertificate(BigInteger.valueOf(1234)).getRevocationDate()), list.strings.get(0));
        assertArrayEquals(jdk.getSignature(), list.body);

        assertEquals(446, expectProtocol(() -> new FrameParser().parse(Arrays.copyOf(crl, 200))).errorCode);
    }

    @Test
    public void privateKeyInfoAndOneAsymmetricKey() throws Exception {
        byte[] pkcs8 = key.getEncoded();
        FilterChainEncoder info = new FilterChainEncoder();
        info.decode(pkcs8);
        assertEquals(0, info.literalFilter.value);
        assertEquals("1.2.840.113549.1.1.1", info.zeroRunFilter.header.oid);
        assertFalse(info.headerFilter.present);
        assertNull(info.pending);
        assertArrayEquals(pkcs8, encode(info));

        // OneAsymmetricKey (RFC 5958/8410): written by ExtensionBlock, read back by FilterChainEncoder
        KeyPair ed = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] jdkEncoding = ed.getPrivate().getEncoded();
        byte[] publicSpki = ed.getPublic().getEncoded();
        ExtensionBlock oak = new ExtensionBlock();
        oak.label = "1.3.101.112";
        oak.keyData = Arrays.copyOfRange(jdkEncoding, jdkEncoding.length - 32, jdkEncoding.length);
        assertArrayEquals(jdkEncoding, encode(oak));

        byte[] publicKey = Arrays.copyOfRange(publicSpki, publicSpki.length - 33, publicSpki.length);
        oak.extraData = publicKey;
        byte[] withPublic = encode(oak);
        FilterChainEncoder v2 = new FilterChainEncoder();
        v2.decode(withPublic);
        assertEquals(1, v2.literalFilter.value);
        assertEquals("1.3.101.112", v2.zeroRunFilter.header.oid);
        assertArrayEquals(new BerStream(v2.hashFilter.content).readContent(), oak.keyData);
        assertArrayEquals(hex("81 21"), Arrays.copyOf(v2.pending, 2));
        assertArrayEquals(withPublic, encode(v2));
        // the JDK reads the same key from it
        PrivateKey back = KeyFactory.getInstance("Ed25519").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(withPublic));
        assertArrayEquals(jdkEncoding, back.getEncoded());

        assertEquals(447, expectProtocol(() -> new FilterChainEncoder().decode(Arrays.copyOf(pkcs8, 100))).errorCode);
    }

    @Test
    public void macDataDecodesAndEncodesBack() throws Exception {
        BerStream pfxTree = tree(pfx);
        byte[] macData = pfxTree.getChild(2).bytes;
        HeaderedCoder mac = new HeaderedCoder();
        mac.decode(macData);
        assertEquals("2.16.840.1.101.3.4.2.1", mac.prefixCoder.header.header.oid);
        assertTrue(mac.checksumCoder.definiteLength);
        assertArrayEquals(macData, encode(mac));

        // salt and iteration count give the same MAC with the JDK (PKCS#12 KDF + HMAC-SHA256)
        byte[] authSafe = pfxTree.getChild(1).getChild(1).getChild(0).readContent();
        javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacPBESHA256");
        hmac.init(javax.crypto.SecretKeyFactory.getInstance("PBE").generateSecret(
                new javax.crypto.spec.PBEKeySpec(PASSWORD.toCharArray())),
                new javax.crypto.spec.PBEParameterSpec(mac.suffixCoder.content, mac.checksumCoder.value));
        assertArrayEquals(hmac.doFinal(authSafe), mac.prefixCoder.body.content);

        assertEquals(447, expectProtocol(() -> new HeaderedCoder().decode(Arrays.copyOf(macData, 60))).errorCode);
    }

    // ---- PKCS#12 ----

    @Test
    public void pkcs12StoreStopsAtTheHiddenContentTypes() throws Exception {
        // the authenticated safe is a ContentInfo whose content type (data) is a hidden OID
        PkcsKeyStore store = new PkcsKeyStore();
        ProtocolException e = expectProtocol(() -> store.setEntry(3, pfx, PASSWORD));
        assertEquals(224, e.errorCode);
        assertEquals("1.2.840.113549.1.7.1", e.getCause().getMessage());
        // so nothing was read: no aliases, certificates or keys
        assertFalse(store.containsAlias("ca"));
        assertEquals("", store.decryptString("ca", Defaults.EMPTY));
        assertNull(store.getPublicKey("", Defaults.EMPTY));
        assertEquals(289, expectProtocol(() -> store.getPrivateKey("ca")).errorCode);
        assertEquals(224, expectProtocol(() -> new DocumentParser().parse(pfx, PASSWORD)).errorCode);
        // a SafeBag's type is a hidden OID too: a key bag is refused
        ProtocolException bag = expectProtocol(() -> new PacketCodec().decode(hex("3012060b2a864886f70d010c0a0101a003020100")));
        assertEquals(224, bag.errorCode);
        assertTrue(bag.getMessage().endsWith("1.2.840.113549.1.12.10.1.1"));
    }

    @Test
    public void pkcs12InputForms() throws Exception {
        // a file path and base64 text are read first; the password is never reached, a wrong one
        // fails the same way
        assertEquals(224, expectProtocol(() -> new PkcsKeyStore().setEntry(2, pfxFile.getPath().getBytes(), PASSWORD)).errorCode);
        byte[] text = Base64.getMimeEncoder().encode(pfx);
        assertEquals(224, expectProtocol(() -> new PkcsKeyStore().setEntry(3, text, PASSWORD)).errorCode);
        assertEquals(224, expectProtocol(() -> new DocumentParser().parse(text, PASSWORD)).errorCode);
        assertEquals(224, expectProtocol(() -> new PkcsKeyStore().setEntry(3, pfx, "wrong")).errorCode);
        assertEquals(447, expectProtocol(() -> new PkcsKeyStore().setEntry(3, Arrays.copyOf(pfx, 12), PASSWORD)).errorCode);
        assertEquals(222, expectProtocol(() -> new DocumentParser().parse(cert.getEncoded(), PASSWORD)).errorCode);
        assertEquals(271, expectProtocol(() -> new PkcsKeyStore().setEntry(2, "/nonexistent.p12".getBytes(), PASSWORD)).errorCode);
    }

    // ---- PKCS#7 bundles ----

    @Test
    public void pkcs7BundleStopsAtTheHiddenContentTypes() throws Exception {
        byte[] bundle = CertificateFactory.getInstance("X.509")
                .generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7");
        ProtocolException e = expectProtocol(() -> new MultipartParser().setEntry(0, bundle, ""));
        assertEquals(224, e.errorCode);
        assertEquals("1.2.840.113549.1.7.2", e.getMessage());
        // the PEM markers are hidden (blank): PEM and base64 text are read as they are, as DER
        String base64 = Base64.getMimeEncoder().encodeToString(bundle);
        byte[] pem = ("-----BEGIN PKCS7-----\r\n" + base64 + "\r\n-----END PKCS7-----\r\n").getBytes();
        assertEquals(222, expectProtocol(() -> new MultipartParser().setEntry(0, pem, "")).errorCode);
        assertEquals(222, expectProtocol(() -> new MultipartParser().setEntry(0, base64.getBytes(), "")).errorCode);
        File file = new File(dir, "bundle.p7b");
        Files.write(file.toPath(), bundle);
        assertEquals(224, expectProtocol(() -> new MultipartParser().setEntry(11, file.getPath().getBytes(), "")).errorCode);
        assertEquals(0x12f, expectProtocol(() -> new MultipartParser().setEntry(11, "/nonexistent.p7b".getBytes(), "")).errorCode);
        assertEquals(0x110, expectProtocol(() -> new MultipartParser().getEntry("", Defaults.EMPTY)).errorCode);
    }

    // ---- load a certificate or key store and select an entry ----

    @Test
    public void containerParserLoadsKeys() throws Exception {
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
        ContainerParser parser = new ContainerParser();
        parser.load(key.getEncoded(), "");
        assertEquals(0, parser.secondaryIndex);
        CertConfig source = parser.currentSource();
        assertEquals(1, source.format);
        assertTrue(source.isValid());
        Packet rsaKey = source.getPrivateKey();
        assertEquals(rsa.getModulus(), new BigInteger(1, rsaKey.modulus));
        assertEquals(rsa.getPrivateExponent(), new BigInteger(1, rsaKey.privateExponent));
        assertEquals(rsa.getCrtCoefficient(), new BigInteger(1, rsaKey.crtCoefficient));
        assertEquals(0, parser.collectValues().size());
        assertNull(parser.currentValue());

        KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(ec.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        parser.reset();
        parser.load(pem.getBytes(), "");
        assertEquals(3, parser.currentSource().format);
        assertEquals(((java.security.interfaces.ECPrivateKey) ec.getPrivate()).getS(),
                new BigInteger(1, parser.currentSource().getSecretParams().secretX));
    }

    @Test
    public void containerParserRules() throws Exception {
        // a certificate stops at its hidden key algorithms; DER then falls through to the key reader
        assertEquals(280, expectProtocol(() -> new ContainerParser().load(cert.getEncoded(), "")).errorCode);
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        assertEquals(225, expectProtocol(() -> new ContainerParser().load(pem.getBytes(), "")).errorCode);
        // two key entries: a subject selects nothing among entries without certificates
        ContainerParser parser = new ContainerParser();
        parser.load(key.getEncoded(), "");
        parser.load(key.getEncoded(), "");
        assertEquals(271, expectProtocol(() -> parser.select("CN=Test CA")).errorCode);
    }

    @Test
    public void certConfigKeyContainer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair dsa = generator.generateKeyPair();
        DSAPrivateKey x = (DSAPrivateKey) dsa.getPrivate();
        CertConfig config = new CertConfig();
        config.format = 2;
        config.publicKey.p = CryptoUtil.toUnsignedBytes(x.getParams().getP());
        config.publicKey.q = CryptoUtil.toUnsignedBytes(x.getParams().getQ());
        config.publicKey.g = CryptoUtil.toUnsignedBytes(x.getParams().getG());
        config.publicKey.x = CryptoUtil.toUnsignedBytes(x.getX());
        assertTrue(config.isValid());
        // the public value y = g^x mod p is computed when missing
        assertEquals(((DSAPublicKey) dsa.getPublic()).getY(), new BigInteger(1, config.getPublicKey().y));
        assertEquals(x.getX(), new BigInteger(1, config.getCompletePublicKey().x));

        // getters of another format, an incomplete key
        assertEquals(288, expectProtocol(() -> config.getPrivateKey()).errorCode);
        assertEquals(288, expectProtocol(() -> config.getSecretParams()).errorCode);
        CertConfig empty = new CertConfig();
        empty.format = 1;
        assertFalse(empty.isValid());
        assertEquals(288, expectProtocol(() -> empty.getPrivateKey()).errorCode);
        CertConfig noValue = new CertConfig();
        noValue.format = 2;
        noValue.publicKey.p = config.publicKey.p;
        noValue.publicKey.q = config.publicKey.q;
        noValue.publicKey.g = config.publicKey.g;
        assertEquals(280, expectProtocol(() -> noValue.getPublicKey()).errorCode);
    }

    @Test
    public void softwareStoreOverJks() throws Exception {
        SoftwareStore store = new SoftwareStore();
        store.setEntry(5, jks, PASSWORD);
        EntryData entry = store.getEntry(SUBJECT, Defaults.EMPTY);
        assertEquals("ca", entry.alias);
        assertArrayEquals(cert.getEncoded(), entry.raw);
        assertEquals(cert.getIssuerDN().toString(), entry.issuer);
        assertEquals(cert.getSubjectDN().toString(), entry.description);
        // the name format is a hidden (blank) string: the principal's default, RFC 2253, is given
        assertEquals(cert.getIssuerX500Principal().getName(), entry.alternateIssuer);
        assertEquals(cert.getSubjectX500Principal().getName(), entry.alternateDescription);
        assertEquals(cert.getSerialNumber().toString(16), entry.serial);
        assertEquals("RSA", entry.keyAlgorithm);
        assertEquals(cert.getSigAlgName(), entry.sigAlgName);
        // the digest names and the date pattern are hidden (blank): no fingerprints, empty dates
        assertEquals("", entry.sha1Fingerprint);
        assertEquals("", entry.notBefore);
        assertEquals(cert.getNonCriticalExtensionOIDs().size(), entry.attributes.size());

        assertTrue(store.containsAlias("ca"));
        assertEquals("ca", store.getAliasFor("ca"));
        assertEquals(key, store.getPrivateKey("ca"));
        assertEquals(cert, store.getCertificateChain("ca")[0]);
        assertEquals(0, store.listEntries("nobody").length);
        // a store holding only a certificate has no store type to list it under
        SoftwareStore lone = new SoftwareStore();
        lone.setCertificate(cert);
        assertEquals(271, expectProtocol(() -> lone.initialize((encoded, issuer, description, serial, hasKey) -> { })).errorCode);
        assertEquals(cert.getPublicKey(), store.getPublicKey("ca", Defaults.EMPTY));
        assertEquals(cert, store.findCertificate("", "", "", cert.getEncoded()));
        assertEquals(cert, store.findCertificate(cert.getIssuerDN().toString(), cert.getSerialNumber().toString(16), "", Defaults.EMPTY));
    }

    @Test
    public void softwareStoreFilesBlobsAndErrors() throws Exception {
        Object[][] forms = { { 4, jksFile.getPath().getBytes() }, { 3, pfx }, { 2, pfxFile.getPath().getBytes() } };
        for (Object[] form : forms) {
            SoftwareStore store = new SoftwareStore();
            store.setEntry((Integer) form[0], (byte[]) form[1], PASSWORD);
            assertEquals("ca", store.getEntry("test ca", Defaults.EMPTY).alias);
            assertEquals(key, store.getPrivateKey("ca"));
        }
        assertEquals(271, expectProtocol(() -> new SoftwareStore().setEntry(5, jks, "wrong")).errorCode);
        assertEquals(271, expectProtocol(() -> new SoftwareStore().setEntry(3, pfx, "")).errorCode);
        assertEquals(271, expectProtocol(() -> new SoftwareStore().setEntry(4, "/nonexistent.jks".getBytes(), PASSWORD)).errorCode);
        assertEquals(702, expectProtocol(() -> new SoftwareStore().setEntry(1, jks, PASSWORD)).errorCode);
        // a JKS store opened without a password lists its certificates; its key needs one
        SoftwareStore open = new SoftwareStore();
        open.setEntry(5, jks, "");
        assertEquals("ca", open.getEntry(SUBJECT, Defaults.EMPTY).alias);
        assertEquals(289, expectProtocol(() -> open.getPrivateKey("ca")).errorCode);
        // a subject that no certificate has
        assertEquals(272, expectProtocol(() -> open.getEntry("CN=Someone Else", Defaults.EMPTY)).errorCode);
    }

    @Test
    public void dataSourceOverAJksStore() throws Exception {
        DataSource source = new DataSource(5, jks, PASSWORD, SUBJECT, Defaults.EMPTY);
        assertTrue(source.store instanceof SoftwareStore);
        assertEquals(cert.getIssuerDN().toString(), source.getIssuer());
        assertEquals(cert.getSubjectDN().toString(), source.getDescription());
        assertEquals("RSA", source.getSubject());
        assertEquals(cert, source.getCertificates()[0]);
        assertEquals(cert, source.getCertificate());
        assertEquals(key, source.getPrivateKey());
        assertEquals(cert.getPublicKey(), source.getPublicKey());
        assertTrue(source.hasKey());
        // attributes are the certificate's extensions by OID
        assertArrayEquals(cert.getExtensionValue("2.5.29.17"), source.getAttribute("2.5.29.17"));
        // the attribute names the getters ask for are hidden (blank): they find nothing
        assertEquals(0, source.getKeyUsage());
        assertEquals(0, source.getEntryNames().size());
        assertEquals(0, source.getSignatureBytes().length);
        // the key type names are hidden too
        assertEquals(255, source.getKeyType());
        // the body is the certificate as PEM under a hidden (blank) label
        String body = new String(source.getBody());
        assertTrue(body, body.startsWith("-----BEGIN -----\n"));
        assertEquals(202, expectProtocol(() -> source.setAttribute("2.5.29.17", Defaults.EMPTY)).errorCode);
        // one source per certificate of the entry's chain
        DataSource[] chain = source.getChildren("");
        assertEquals(1, chain.length);
        assertEquals(cert.getSubjectDN().toString(), chain[0].getDescription());

        DataSource file = new DataSource(4, jksFile.getPath().getBytes(), PASSWORD, SUBJECT, Defaults.EMPTY);
        assertEquals(key, file.getPrivateKey());
    }

    @Test
    public void dataSourceOtherStoreTypes() throws Exception {
        // PKCS#12 (types 2, 3) and PKCS#7 (11, 12) go through the library's own parsers
        assertEquals(224, expectProtocol(() -> new DataSource(3, pfx, PASSWORD, SUBJECT, Defaults.EMPTY)).errorCode);
        byte[] bundle = CertificateFactory.getInstance("X.509")
                .generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7");
        assertEquals(224, expectProtocol(() -> new DataSource(12, bundle, "", SUBJECT, Defaults.EMPTY)).errorCode);
        // a lone certificate is read, then parsed again for the selection
        assertEquals(280, expectProtocol(() -> new DataSource(cert.getEncoded())).errorCode);
        assertEquals(271, expectProtocol(() -> new DataSource(1, jks, PASSWORD, SUBJECT, Defaults.EMPTY)).errorCode);
        // a store of a lone DER certificate names its entry by the serial number
        SoftwareStore lone = new SoftwareStore();
        lone.setEntry(9, cert.getEncoded(), "");
        String alias = lone.getEntry("", cert.getEncoded()).alias;
        assertEquals(cert.getSerialNumber().toString(16), alias);
        assertEquals(alias, lone.getAliasFor(alias));
    }

    // ---- binary key table ----

    static void counted(java.io.DataOutputStream out, String text) throws Exception {
        out.writeShort(text.length());
        out.writeBytes(text);
    }

    @Test
    public void archiveReaderReadsAKeytab() throws Exception {
        byte[] aesKey = hex("000102030405060708090a0b0c0d0e0f");
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        java.io.DataOutputStream e = new java.io.DataOutputStream(entry);
        e.writeShort(2);
        counted(e, "EXAMPLE.COM");
        counted(e, "HTTP");
        counted(e, "www.example.com");
        e.writeInt(1);
        e.writeInt(1700000000);
        e.writeByte(3);
        e.writeShort(17);
        e.writeShort(aesKey.length);
        e.write(aesKey);
        e.writeInt(3);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        java.io.DataOutputStream f = new java.io.DataOutputStream(file);
        f.writeShort(0x0502);
        f.writeInt(entry.size());
        f.write(entry.toByteArray());
        byte[] keytab = file.toByteArray();

        // the JDK reads the same key from it
        File tabFile = new File(dir, "test.keytab");
        Files.write(tabFile.toPath(), keytab);
        KerberosKey[] keys = KeyTab.getInstance(tabFile).getKeys(new KerberosPrincipal("HTTP/www.example.com@EXAMPLE.COM"));
        assertEquals(1, keys.length);
        assertArrayEquals(aesKey, keys[0].getEncoded());

        ArchiveReader reader = new ArchiveReader();
        reader.headerData.set(Base64.getEncoder().encodeToString(keytab));
        reader.parseArchive();
        assertEquals(5, reader.version);
        assertEquals(2, reader.flags);
        assertEquals(1, reader.entries.size());
        assertTrue(reader.locateEntry(keys[0].getKeyType()));
        assertArrayEquals(aesKey, reader.checksums.getBytes());
        assertEquals("EXAMPLE.COM", reader.dataSource.getValue());
        assertEquals("HTTP/www.example.com", reader.outputBuffer.getValue());

        assertFalse(reader.locateEntry(23));
        assertFalse(new ArchiveReader().locateEntry(17));
        ArchiveReader cut = new ArchiveReader();
        cut.headerData.set(Base64.getEncoder().encodeToString(Arrays.copyOf(keytab, 40)));
        expectProtocol(() -> cut.parseArchive());
    }

    // ---- configuration blob ----

    @Test
    public void propertyParserReadsUpToThePayload() throws Exception {
        String certPem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        byte[] blob = null;
        // the blank line separator (below) also splits base64 "==" padding, which the decoder
        // refuses: field 10 is padded so that the blob needs no padding
        for (String ten = "ten"; blob == null || blob.length % 3 != 0; ten += " ") {
            BerStream der = new BerStream();
            der.beginSequence();
            der.writeInteger(7);
            for (int i = 1; i <= 8; i++)
                der.writeOctetString(("field " + i).getBytes());
            der.writeTagged(certPem.getBytes(), 0x0c);
            der.writeOctetString(ten.getBytes());
            der.writeTagged("eleven".getBytes(), 0x0c);
            der.writeTagged("1700000000".getBytes(), 0x13);
            der.writeTagged("42".getBytes(), 0x13);
            der.finishConstructed();
            blob = der.toBytes();
        }
        String body = Base64.getMimeEncoder().encodeToString(blob);

        PropertyParser parser = new PropertyParser();
        assertEquals(202, expectProtocol(() -> parser.parse("\n" + body)).errorCode);
        // all fourteen fields were read; their property names are hidden (blank), so each value
        // replaced the one before
        assertEquals(1, parser.properties.size());
        assertEquals(42L, parser.properties.get(""));
        // the payload's PEM marker is hidden (blank): it is always taken as a DER certificate,
        // and its text is not one
        assertNull(parser.config);
        assertNull(parser.rootNode);
    }

    @Test
    public void propertyParserRules() throws Exception {
        BerStream der = new BerStream();
        der.beginSequence();
        der.writeInteger(7);
        der.finishConstructed();
        String body = Base64.getEncoder().encodeToString(der.toBytes());
        // not fourteen fields
        PropertyParser shortBlob = new PropertyParser();
        assertEquals(202, expectProtocol(() -> shortBlob.parse("\n" + body)).errorCode);
        assertEquals(0, shortBlob.properties.size());
        // the line separator is hidden (blank): a line break goes between all characters, so a
        // first line of text becomes part of the base64 body
        PropertyParser firstLine = new PropertyParser();
        assertEquals(202, expectProtocol(() -> firstLine.parse("Licence\n" + body)).errorCode);
        assertEquals(0, firstLine.properties.size());
        assertEquals(202, expectProtocol(() -> new PropertyParser().parse("")).errorCode);
    }
}

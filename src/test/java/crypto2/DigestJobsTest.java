package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/**
 * Digests, MACs, key derivation and random bytes, each through its entry class.
 * The library's algorithm names are hidden strings, so lookups by name go the way the code then
 * goes; the known-answer tests of the name-dependent jobs install a caller's provider
 * (StorageProvider.setProvider) that serves one of the library's own digests for every name.
 */
public class DigestJobsTest {

    /** A caller's provider: the given digest for every name, and HMAC over it (the DecodedBlock preset). */
    static class OwnDigests extends AlgorithmProvider2 {
        final Supplier<BufferedTransform> digest;

        OwnDigests(Supplier<BufferedTransform> digest) {
            this.digest = digest;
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

    interface Call {
        Object run() throws Exception;
    }

    private final StorageProvider defaultProvider = StorageProvider.provider;

    @After
    public void restore() {
        StorageProvider.provider = defaultProvider;
        Defaults.nativeEnabled = false;
    }

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static <T extends Throwable> T fails(Class<T> type, Call call) {
        try {
            call.run();
        } catch (Throwable t) {
            if (type.isInstance(t))
                return type.cast(t);
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + t, t);
        }
        fail("expected " + type.getSimpleName());
        return null;
    }

    /** update in uneven pieces, then finish. */
    static byte[] hash(BufferedTransform d, byte[] m) throws FormatException {
        for (int p = 0, n = 1; p < m.length; p += n, n = n * 3 + 1)
            d.update(m, p, Math.min(n, m.length - p));
        return d.finish();
    }

    static Keccak sha3(Keccak k) {
        k.setPaddingMode(2);
        return k;
    }

    // SHA-3, Keccak and SHAKE

    @Test
    public void sha3KeccakAndShake() throws Exception {
        byte[] abc = ascii("abc");
        assertArrayEquals(hex("18587dc2ea106b9a1563e32b3312421ca164c7f1f07bc922a9c83d77cea3a1e5d0c69910739025372dc14ac9642629379540c17e2a65b19d77aa511a9d00bb96"), hash(new Keccak(), abc));
        assertArrayEquals(hex("b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0"), hash(sha3(new Keccak()), abc));
        assertArrayEquals(hex("c30411768506ebe1c2871b1ee2e87d38df342317300a9b97a95ec6a8"), hash(new KeyCipherState(), abc));
        assertArrayEquals(hex("e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf"), hash(sha3(new KeyCipherState()), abc));
        assertArrayEquals(hex("f7df1165f033337be098e7d288ad6a2f74409d7a60b49c36642218de161b1f99f8c681e4afaf31a34db29fb763e3c28e"), hash(new ParamSpec(), abc));
        assertArrayEquals(hex("ec01498288516fc926459f58e2c6ad8df9b473cb0fc08c2596da7cf0e49be4b298d88cea927ac7f539f1edf228376d25"), hash(sha3(new ParamSpec()), abc));
        byte[] shake256 = hex("483366601360a8771c6863080cc4114d8db44530f8f1e1ee4f94ea37e78b5739d5a15bef186a5386c75744c0527e1faa9f8726e462a12a4feb06bd8801e751e4");
        assertArrayEquals(shake256, hash(new Sha3Digest(), abc));
        assertArrayEquals(shake256, hash(new LongBlockParams(), abc));
        assertArrayEquals(hex("5881092dd818bf5cf8a3ddb793fbcba74097d5c526a6d35f97b83351940f2cc8"), hash(new ShakeSponge(), abc));
    }

    @Test
    public void sha3RulesAndErrors() throws Exception {
        // SHAKE128 buffers up to 167 bytes (rate 168): 150 bytes wait in the buffer
        ShakeSponge shake = new ShakeSponge();
        shake.update(new byte[150], 0, 150);
        shake.update(new byte[50], 0, 50);
        assertArrayEquals(hex("1db48e2950be60092775d6d225e12af8d892486160f26c5c8d1815d9fb81e40a"), shake.finish());
        // SHA3-384 against the JDK, across the one-byte padding case (rate - 1) and several blocks
        for (int len : new int[] { 0, 103, 104, 105, 1000 }) {
            byte[] m = new byte[len];
            new Random(len).nextBytes(m);
            assertArrayEquals("len " + len, MessageDigest.getInstance("SHA3-384").digest(m), hash(sha3(new ParamSpec()), m));
        }
        fails(ProtocolException.class, () -> { new Keccak().setPaddingMode(3); return null; });
        fails(InvalidDataException.class, () -> { new Keccak().update(null, 0, 1); return null; });
    }

    // SHA-2

    @Test
    public void sha2() throws Exception {
        byte[] abc = ascii("abc");
        assertArrayEquals(hex("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7"), hash(new HashState(), abc));
        assertArrayEquals(hex("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7"), hash(new Digest512(), abc));
        assertArrayEquals(hex("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa"), hash(new Sha512Family(), abc));
        // the padding edges of the 64- and 128-byte blocks, against the JDK
        for (int len : new int[] { 55, 56, 111, 112, 300 }) {
            byte[] m = new byte[len];
            new Random(len).nextBytes(m);
            assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(m), new HashState().processAll(m));
            assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(m), new Digest512().processAll(m));
            assertArrayEquals(MessageDigest.getInstance("SHA-512/224").digest(m), new Sha512Family().processAll(m));
        }
    }

    @Test
    public void digestEngineThroughTheJce() throws Exception {
        DigestEngine d = new DigestEngine("SHA-256", null);
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), hash(d, ascii("abc")));
        d.reset();
        assertArrayEquals(hex("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"), d.finish());
        // the size comes from a table of hidden names: -1 (unknown) for every real name
        assertEquals(-1, d.offset);
        fails(FormatException.class, () -> new DigestEngine("no-such-digest", null));
    }

    // RIPEMD-160

    @Test
    public void ripemd160() throws Exception {
        RipeMd160 r = new RipeMd160();
        assertArrayEquals(hex("9c1185a5c5e9fc54612808977ee8f548b2258d31"), r.processAll(new byte[0]));
        assertArrayEquals(hex("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"), r.processAll(ascii("abc")));
        assertArrayEquals(hex("5d0689ef49d2fae572b881b123a85ffa21595f36"), r.processAll(ascii("message digest")));
        byte[] digits = ascii("1234567890".repeat(8));
        assertArrayEquals(hex("9b752e45573d4b39f4dbd3323cab82bf63326bfb"), hash(new RipeMd160(), digits));
        fails(InvalidDataException.class, () -> { new RipeMd160().update(null, 0, 1); return null; });
    }

    // HMAC

    @Test
    public void hmacPresetsAndJceEngine() throws Exception {
        // the presets' digest names are hidden: a non-blank one is refused, a blank one is not found
        fails(FormatException.class, () -> new DefaultProvider());
        fails(FormatException.class, () -> new KeyedRecordHandler(new byte[16]));
        fails(FormatException.class, () -> new NamedBytes(new byte[16]));
        fails(FormatException.class, () -> new DecodedBlock(new byte[16]));
        fails(FormatException.class, () -> new DefaultBlockCipher());
        fails(FormatException.class, () -> new StorageException());
        // HmacEngine asks the JCE for a provider whose name is blank
        assertEquals("missing provider", fails(FormatException.class, () -> new HmacEngine("HmacSHA256")).getMessage());
    }

    @Test
    public void hmacOverACallersDigest() throws Exception {
        StorageProvider.setProvider(new OwnDigests(Sha256Digest::new));
        // RFC 4231 test cases 2 and 6 (a key longer than the block is hashed first)
        DecodedBlock mac = new DecodedBlock(ascii("Jefe"));
        assertArrayEquals(hex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"), hash(mac, ascii("what do ya want for nothing?")));
        byte[] longKey = new byte[131];
        Arrays.fill(longKey, (byte) 0xaa);
        byte[] expected = hex("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54");
        DefaultBlockCipher mac2 = new DefaultBlockCipher();
        mac2.setKey(longKey);
        byte[] text = ascii("Test Using Larger Than Block-Size Key - Hash Key First");
        assertArrayEquals(expected, mac2.processAll(text));
        assertArrayEquals(expected, mac2.processAll(text)); // processAll resets
        assertEquals(256, mac2.offset);
        mac2.update(text, 0, 4);
        fails(FormatException.class, () -> { mac2.setKey(longKey); return null; }); // no new key mid-message
    }

    // The hash/HMAC component

    @Test
    public void streamTransferByMode() throws Exception {
        StreamTransfer st = new StreamTransfer(null, null);
        for (int mode = 0; mode <= 23; mode++) {
            final int m = mode;
            // every mode's algorithm is looked up by a hidden name; 23 is no mode
            assertEquals("mode " + mode, 101, fails(ProtocolException.class, () -> { st.setMode(m); return null; }).errorCode);
        }
        fails(ProtocolException.class, () -> st.process(ascii("abc"), true));

        // modes 10-16 take their MAC from the installed provider
        StorageProvider.setProvider(new OwnDigests(Sha1Digest::new));
        StreamTransfer hmac = new StreamTransfer(null, null);
        hmac.setMode(10);
        hmac.pending.writeBytes(ascii("key"));
        assertEquals(0, hmac.process(ascii("The quick brown fox "), false).length);
        byte[] expected = hex("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9");
        assertArrayEquals(expected, hmac.process(ascii("jumps over the lazy dog"), true));
        assertEquals(160, hmac.size());
        assertArrayEquals(expected, hmac.process(ascii("The quick brown fox jumps over the lazy dog"), true));
    }

    // Algorithm lookup by name

    @Test
    public void algorithmLookup() throws Exception {
        byte[] abcSha256 = hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");

        // type 1: the default provider, the platform's JCE names
        StorageProvider jce = StorageProvider.createProvider(1);
        assertTrue(jce instanceof AlgorithmProvider2);
        assertArrayEquals(abcSha256, jce.openIndex("SHA-256").processAll(ascii("abc")));
        assertTrue(jce.openStream("SHA1PRNG") instanceof RandomSource);
        assertTrue(jce.openFile("AES") instanceof JceCipherSuite);
        assertTrue(jce.openStore("RSA") instanceof BlockEngine);
        fails(FormatException.class, () -> jce.openBlob("HmacSHA256")); // HmacEngine's blank provider
        fails(FormatException.class, () -> jce.openIndex("no-such-digest"));

        // type 2: AlgorithmProvider knows only its hidden (blank) names
        StorageProvider named = StorageProvider.createProvider(2);
        assertTrue(named instanceof AlgorithmProvider);
        for (String name : new String[] { "SHA-256", "HmacSHA256", "SHA1PRNG", "AES", "RSA" }) {
            fails(FormatException.class, () -> named.openIndex(name));
            fails(FormatException.class, () -> named.openBlob(name));
            fails(FormatException.class, () -> named.openStream(name));
            fails(FormatException.class, () -> named.openFile(name));
            fails(FormatException.class, () -> named.openStore(name));
        }
        // the blank name is on its lists; its digest asks the JCE for a blank provider
        assertEquals("missing provider", fails(FormatException.class, () -> named.openIndex("")).getMessage());
        KeyHolder2 random = named.openStream("");
        byte[] bytes = new byte[32];
        random.setKey(bytes);
        assertFalse(Arrays.equals(new byte[32], bytes));

        // type 3: ProtocolFactory over the platform's names
        StorageProvider factory = StorageProvider.createProvider(3);
        assertTrue(factory instanceof ProtocolFactory);
        assertArrayEquals(abcSha256, factory.openIndex("SHA-256").processAll(ascii("abc")));
        assertTrue(factory.openStream("SHA1PRNG") instanceof RandomSource);
        assertTrue(factory.openFile("AES") instanceof JceCipherSuite);
        assertTrue(factory.openStore("EC") instanceof BlockEngine);
        assertTrue(factory.openStore("ec") instanceof BlockEngine);
        fails(FormatException.class, () -> factory.openBlob("HmacSHA256"));
        fails(FormatException.class, () -> factory.openIndex("no-such-digest"));

        // a provider given by class name is called by reflection
        StorageProvider.setProvider("crypto2.ProtocolFactory");
        assertTrue(StorageProvider.provider instanceof ReflectiveHandler);
        assertArrayEquals(abcSha256, CryptoUtil.processWithCipher("SHA-256", ascii("abc")));
        assertEquals(202, fails(ProtocolException.class, () -> { StorageProvider.setProvider("no.such.Provider"); return null; }).errorCode);
        StorageProvider.setProvider("");
        assertTrue(StorageProvider.provider instanceof AlgorithmProvider2);
        assertFalse(StorageProvider.isLocal());
    }

    // Key derivation

    @Test
    public void pbkdf2() throws Exception {
        // the default provider's MAC is HmacEngine, whose JCE provider name is blank
        fails(FormatException.class, () -> CryptoUtil.deriveKey(1, "HmacSHA1", "password", ascii("salt"), 20));
        // RFC 6070 through the library's own HMAC-SHA-1
        StorageProvider.setProvider(new OwnDigests(Sha1Digest::new));
        assertArrayEquals(hex("0c60c80f961f0e71f3a9b524af6012062fe037a6"), CryptoUtil.deriveKey(1, "HmacSHA1", "password", ascii("salt"), 20));
        KeystreamGenerator g = new KeystreamGenerator();
        g.seedName = "HmacSHA1";
        g.key = ascii("passwordPASSWORDpassword");
        g.salt = ascii("saltSALTsaltSALTsaltSALTsaltSALTsalt");
        g.iterations = 4096;
        g.dataLength = 25 * 8;
        assertArrayEquals(hex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"), g.deriveKey());
        // the JCE path (a provider of type 2) wants 14 characters and then a provider with a blank name
        assertNotEquals("missing provider", fails(FormatException.class, () -> CryptoUtil.pbkdf2(1, "HmacSHA1", "password".toCharArray(), ascii("salt"), 20)).getMessage());
        assertEquals("missing provider", fails(FormatException.class, () -> CryptoUtil.pbkdf2(1, "HmacSHA1", "passwordPASSWORD".toCharArray(), ascii("salt"), 20)).getMessage());
    }

    @Test
    public void pkcs12Kdf() throws Exception {
        StorageProvider.setProvider(new OwnDigests(Sha1Digest::new));
        KeyDeriver k = new KeyDeriver();
        k.key = hex("0102030405060708"); // salt
        // an empty password, SHA-1, two iterations (cross-checked with BouncyCastle's PKCS12ParametersGenerator)
        assertArrayEquals(hex("2fd89eb86f5c3cc20d022f83f82b67b85e965090fe71ece8"), k.deriveWithOnes(2, 24));
        assertArrayEquals(hex("6403bba0a40c446e"), k.deriveWithTwos(2, 8));
        // a password is encoded with a charset of blank name
        k.personalization = "smeg";
        fails(java.io.UnsupportedEncodingException.class, () -> k.deriveWithOnes(1, 24));
    }

    @Test
    public void evpBytesToKey() throws Exception {
        KeyDerivation k = new KeyDerivation();
        k.password = "password";
        k.salt = hex("0102030405060708");
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        // the default digest name is hidden
        fails(FormatException.class, () -> { k.deriveKey(1, key, iv, false); return null; });
        // openssl enc -aes-256-cbc -md md5 -k password -S 0102030405060708 -P
        k.algorithm = "MD5";
        k.deriveKey(1, key, iv, false);
        assertArrayEquals(hex("e7b0971e52ca5cc8d0539fb3412f6316f7ba2e6ee293d9f3457b99436b51ce02"), key);
        assertArrayEquals(hex("8d450e2ed75a84a923d4eac9fe49226b"), iv);
        // the PBKDF2 branch is chosen by a hidden marker in the name, so an HMAC name is looked up as a digest
        k.algorithm = "HmacSHA1";
        fails(FormatException.class, () -> { k.deriveKey(1, key, iv, false); return null; });
    }

    @Test
    public void mgf1() throws Exception {
        KeyStreamCipher mgf = new KeyStreamCipher();
        fails(FormatException.class, () -> mgf.keystream(ascii("seed"), 50)); // default digest name hidden
        fails(ProtocolException.class, () -> { mgf.setKey(null); return null; });
        StorageProvider.setProvider(new OwnDigests(Sha1Digest::new));
        mgf.setKey("SHA-1");
        // SHA-1(seed || counter) blocks, cross-checked with Python's hashlib
        assertArrayEquals(hex("09d8db2214e56d4dec8f9a3099b851a46886fe3f682e3c4f6a35ff98dd072c1124a6b7b411e543f204ffbe1792ab51164538"), mgf.keystream(ascii("seed"), 50));
        assertEquals(0, mgf.keystream(ascii("seed"), 0).length);
        fails(IndexOutOfBoundsException.class, () -> mgf.keystream(ascii("seed"), -1));
        fails(ProtocolException.class, () -> mgf.keystream(null, 10));
    }

    static CipherEngine argon2(int variant, int passes, int memory, int lanes, int outLen) {
        CipherEngine a = new CipherEngine();
        a.variant = variant;
        a.passes = passes;
        a.memoryCost = memory;
        a.parallelism = lanes;
        a.outputLength = outLen;
        a.salt = ascii("somesalt");
        return a;
    }

    @Test
    public void argon2() throws Exception {
        byte[] pw = ascii("password");
        // the BLAKE2b is looked up by a hidden name
        fails(FormatException.class, () -> argon2(1, 2, 256, 1, 32).hashBytes(pw, 0, pw.length));
        StorageProvider.setProvider(new OwnDigests(HashState2::new));
        // the reference implementation's KATs (version 0x13, t=2, m=2^8, p=1)
        assertArrayEquals(hex("89e9029f4637b295beb027056a7336c414fadd43f6b208645281cb214a56452f"), argon2(1, 2, 256, 1, 32).hashBytes(pw, 0, pw.length));
        assertArrayEquals(hex("9dfeb910e80bad0311fee20f9c0e2b12c17987b4cac90c2ef54d5b3021c68bfe"), argon2(2, 2, 256, 1, 32).hashBytes(pw, 0, pw.length));
        // four lanes, three passes and an 80-byte tag (cross-checked with BouncyCastle's Argon2BytesGenerator)
        assertArrayEquals(hex("06404e7268c4033535aa06994bb1db7ccc914ae4f5dcce34d0e74fb72e34186dcca3a8c43f99defa80040647edca189ed14e064b7cc26b5b8ec344cf7aa26197356adeb266b443889f1a77c655b89638"),
                argon2(2, 3, 64, 4, 80).hashBytes(pw, 0, pw.length));
    }

    @Test
    public void tlsPrfs() throws Exception {
        byte[] secret48 = new byte[48];
        byte[] seed64 = new byte[64];
        for (int i = 0; i < 64; i++) {
            seed64[i] = (byte) i;
            if (i < 48)
                secret48[i] = (byte) i;
        }
        ConnectionState c = new ConnectionState();
        // SSL 3.0 and TLS 1.0 (cross-checked with Python's hashlib/hmac)
        c.version = 768;
        assertArrayEquals(hex("01d1d75f0d5c013df9d72c40becf3098f06f9e025f281b0c4e5c7cd55efa47c805ceb01ec6d07308968ce1aace0c6275"), c.signHash(secret48, seed64, 48));
        c.version = 769;
        c.keyExchangeType = 0;
        assertArrayEquals(hex("539391828d1d131678646180c5bda5c9a2eb62382c8cfb9440545cae85c8c205b93e0d22161e06be1189235aefca7570"), c.signWithContext(secret48, ascii("master secret"), seed64, 48));

        // TLS 1.2 with SHA-256 (the IETF TLS list's PRF test vector)
        byte[] secret = hex("9bbe436ba940f017b17652849a71db35");
        byte[] seed = hex("a0ba9f936cda311827a6f796ffd5198c");
        byte[] expected = hex("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff70187347b66");
        c.version = 771;
        c.keyExchangeType = 1;
        fails(FormatException.class, () -> c.signWithContext(secret, ascii("test label"), seed, 100)); // its MAC name is hidden
        Defaults.nativeEnabled = true;
        assertArrayEquals(expected, c.signWithContext(secret, ascii("test label"), seed, 100));
        Defaults.nativeEnabled = false;
        StorageProvider.setProvider(new OwnDigests(Sha256Digest::new));
        assertArrayEquals(expected, c.signWithContext(secret, ascii("test label"), seed, 100));

        // TLS 1.2 with SHA-384 (cross-checked with Python)
        Defaults.nativeEnabled = true;
        c.keyExchangeType = 2;
        assertArrayEquals(hex("15908dd3e3fc809c939d55e1433589a2a379b99e0885da50ee8b9699cb7dda6773a91dc118d65ba2049fc362f8c63dad"), c.signHash(secret48, seed64, 48));
    }

    // Random bytes

    @Test
    public void secureRandomSource() {
        SecureRandomSource source = new SecureRandomSource();
        byte[] a = new byte[32];
        byte[] b = new byte[32];
        source.setKey(a);
        source.setKey(b);
        assertFalse(Arrays.equals(new byte[32], a));
        assertFalse(Arrays.equals(a, b));
        byte[] target = new byte[40];
        CryptoUtil.fillRandomRangeFrom(source, target, 30, 20); // clipped to the 10 bytes left
        assertArrayEquals(new byte[30], Arrays.copyOf(target, 30));
        assertEquals(0, CryptoUtil.randomBytesFrom(source, 0).length);
    }
}

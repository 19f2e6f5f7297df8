package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Symmetric encryption through the library's spec classes. A spec's tagSize is the mode
 * (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR, 7 XTS), padding is 1 none, 2 PKCS#7, 3 zeros,
 * 4 ANSI X.923, 5 ISO 10126, and keySize is the feedback size (8 selects CFB8/OFB8). The factories
 * take the secret key first and the IV second; setIv stores the key and setKey the IV.
 */
public class CipherJobsTest {
    static final HexFormat HEX = HexFormat.of();
    static final byte[] SUNSCREEN = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for"
            + " the future, sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);

    static byte[] hex(String s) {
        return HEX.parseHex(s);
    }

    static byte[] run(StreamCipher cipher, byte[] in) throws Exception {
        return cipher.doFinal(in, 0, in.length);
    }

    static byte[] jdk(String transformation, String algorithm, byte[] key, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        if (iv == null)
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
        else
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    interface Maker {
        StreamCipher make(boolean encrypt, byte[] key, byte[] iv, int mode, int padding) throws Exception;
    }

    static Maker of(AbstractCipherBuilder spec) {
        return (encrypt, key, iv, mode, padding) -> {
            spec.tagSize = mode;
            spec.padding = padding;
            return encrypt ? spec.createEncryptor(key, iv) : spec.createDecryptor(key, iv);
        };
    }

    /** ECB known answer both ways, then round trips in CBC (PKCS#7), OFB, CFB and CTR. */
    static void checkBlockCipher(Maker maker, String key, String plain, String cipher) throws Exception {
        byte[] k = hex(key), p = hex(plain), c = hex(cipher);
        assertArrayEquals(c, run(maker.make(true, k, null, 2, 1), p));
        assertArrayEquals(p, run(maker.make(false, k, null, 2, 1), c));
        int n = p.length;
        byte[] iv = new byte[n], m = new byte[3 * n + n / 2];
        for (int i = 0; i < n; i++)
            iv[i] = (byte) (0xA0 + i);
        for (int i = 0; i < m.length; i++)
            m[i] = (byte) (i * 37 + 5);
        for (int mode : new int[] {1, 3, 4, 6}) {
            int padding = mode == 1 ? 2 : 1;
            byte[] ct = run(maker.make(true, k, iv, mode, padding), m);
            assertFalse(Arrays.equals(Arrays.copyOf(ct, m.length), m));
            assertArrayEquals("mode " + mode, m, run(maker.make(false, k, iv, mode, padding), ct));
        }
    }

    // ---- block ciphers ----

    @Test
    public void aesKnownAnswers() throws Exception {
        // FIPS 197 appendix C
        String plain = "00112233445566778899aabbccddeeff";
        checkBlockCipher(of(new AesCipherParams()), "000102030405060708090a0b0c0d0e0f", plain, "69c4e0d86a7b0430d8cdb78070b4c55a");
        checkBlockCipher(of(new AesCipherParams()), "000102030405060708090a0b0c0d0e0f1011121314151617", plain,
                "dda97ca4864cdfe06eaf70a0ec0d7191");
        checkBlockCipher(of(new AesCipherParams()), "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
                plain, "8ea2b7ca516745bfeafc49904b496089");
    }

    @Test
    public void aesModesAgreeWithSp80038aAndTheJdk() throws Exception {
        byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c"), iv = hex("000102030405060708090a0b0c0d0e0f");
        // SP 800-38A F.2.1, first block, through the caller's set-up: setIv holds the key, setKey the IV
        AesCipherParams spec = new AesCipherParams();
        spec.setIv(key);
        spec.setKey(iv);
        assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d"), run(spec.createEncryptor(), hex("6bc1bee22e409f96e93d7e117393172a")));

        byte[] m = new byte[53];
        for (int i = 0; i < m.length; i++)
            m[i] = (byte) (i * 7 + 1);
        Object[][] cases = {{1, 1, 128, 48, "AES/CBC/NoPadding"}, {1, 2, 128, 53, "AES/CBC/PKCS5Padding"},
            {2, 2, 128, 53, "AES/ECB/PKCS5Padding"}, {3, 1, 128, 53, "AES/OFB/NoPadding"},
            {4, 1, 128, 53, "AES/CFB/NoPadding"}, {6, 1, 128, 53, "AES/CTR/NoPadding"},
            {3, 1, 8, 53, "AES/OFB8/NoPadding"}, {4, 1, 8, 53, "AES/CFB8/NoPadding"},
            {5, 1, 128, 17, "AES/CTS/NoPadding"}, {5, 1, 128, 32, "AES/CTS/NoPadding"}, {5, 1, 128, 53, "AES/CTS/NoPadding"}};
        for (Object[] c : cases) {
            spec.tagSize = (Integer) c[0];
            spec.padding = (Integer) c[1];
            spec.keySize = (Integer) c[2];
            byte[] in = Arrays.copyOf(m, (Integer) c[3]);
            byte[] ct = run(spec.createEncryptor(key, iv), in);
            assertArrayEquals(c[4] + " " + in.length, jdk((String) c[4], "AES", key, spec.tagSize == 2 ? null : iv, in), ct);
            assertArrayEquals(c[4] + " " + in.length, in, run(spec.createDecryptor(key, iv), ct));
        }

        // CBC chains across update and doFinal
        spec.tagSize = 1;
        spec.padding = 2;
        spec.keySize = 128;
        StreamCipher enc = spec.createEncryptor(key, iv);
        byte[] head = new byte[32];
        assertEquals(32, enc.update(m, 0, 32, head, 0));
        byte[] tail = enc.doFinal(m, 32, 21);
        byte[] joined = Arrays.copyOf(head, 32 + tail.length);
        System.arraycopy(tail, 0, joined, 32, tail.length);
        assertArrayEquals(jdk("AES/CBC/PKCS5Padding", "AES", key, iv, m), joined);

        // OFB, CFB and CTR stream across an update that ends partway through a block, both ways
        byte[] m70 = new byte[70];
        for (int i = 0; i < m70.length; i++)
            m70[i] = (byte) (i * 11 + 3);
        spec.padding = 1;
        for (int mode : new int[] {3, 4, 6}) {
            spec.tagSize = mode;
            byte[] ct = run(spec.createEncryptor(key, iv), m70);
            for (boolean encrypt : new boolean[] {true, false}) {
                StreamCipher split = encrypt ? spec.createEncryptor(key, iv) : spec.createDecryptor(key, iv);
                byte[] in = encrypt ? m70 : ct, out = new byte[70];
                assertEquals(20, split.update(in, 0, 20, out, 0));
                System.arraycopy(split.doFinal(in, 20, 50), 0, out, 20, 50);
                assertArrayEquals("mode " + mode + " " + encrypt, encrypt ? ct : m70, out);
            }
        }
    }

    @Test
    public void blockModeRules() throws Exception {
        byte[] key = new byte[16], iv = new byte[16], five = {1, 2, 3, 4, 5};
        AesCipherParams spec = new AesCipherParams();
        // keys of 128, 192 or 256 bits only
        assertThrows(FormatException.class, () -> spec.setIv(new byte[20]));
        // missing key and IV are generated: a 256-bit key and a one-block IV
        spec.padding = 2;
        StreamCipher generated = spec.createEncryptor();
        assertEquals(32, spec.iv.length);
        assertEquals(16, spec.key.length);
        assertArrayEquals(five, run(spec.createDecryptor(), run(generated, five)));

        // padding 3 (zeros), 4 (ANSI X.923) and 5 (ISO 10126) fill the block; all are removed again
        spec.tagSize = 2;
        for (int padding = 3; padding <= 5; padding++) {
            spec.padding = padding;
            byte[] ct = run(spec.createEncryptor(key, iv), five);
            spec.padding = 1;
            byte[] raw = run(spec.createDecryptor(key, iv), ct);
            assertEquals(padding == 3 ? 0 : 11, raw[15]);
            if (padding != 5)
                assertArrayEquals(new byte[10], Arrays.copyOfRange(raw, 5, 15));
            spec.padding = padding;
            assertArrayEquals(five, run(spec.createDecryptor(key, iv), ct));
        }

        // without padding a partial block is refused both ways
        spec.tagSize = 1;
        spec.padding = 1;
        assertThrows(Exception.class, () -> run(spec.createEncryptor(key, iv), five));
        assertThrows(Exception.class, () -> run(spec.createDecryptor(key, iv), new byte[17]));
        // a last plaintext byte that cannot be a PKCS#7 count
        byte[] ct = run(spec.createEncryptor(key, iv), hex("000000000000000000000000000000f0"));
        spec.padding = 2;
        assertThrows(FormatException.class, () -> run(spec.createDecryptor(key, iv), ct));
        // ciphertext stealing keeps the last two blocks back across calls, and needs more than one block
        spec.tagSize = 5;
        spec.padding = 1;
        byte[] m = new byte[53];
        Arrays.fill(m, (byte) 0x5a);
        byte[] once = run(spec.createEncryptor(key, iv), m);
        StreamCipher enc = spec.createEncryptor(key, iv);
        byte[] parts = new byte[53];
        int done = enc.update(m, 0, 40, parts, 0);
        byte[] last = enc.doFinal(m, 40, 13);
        System.arraycopy(last, 0, parts, done, last.length);
        assertArrayEquals(once, parts);
        assertThrows(Exception.class, () -> run(spec.createEncryptor(key, iv), new byte[16]));
        assertThrows(Exception.class, () -> run(spec.createDecryptor(key, iv), new byte[16]));
    }

    @Test
    public void rijndaelWithWideBlocks() throws Exception {
        Aes128CipherSpec spec = new Aes128CipherSpec();
        checkBlockCipher(of(spec), "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
                "69c4e0d86a7b0430d8cdb78070b4c55a");
        // 256-bit block and key (cross-checked with BouncyCastle's RijndaelEngine(256))
        spec.blockSize = 256;
        checkBlockCipher(of(spec), "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
                "00112233445566778899aabbccddeeff102132435465768798a9bacbdcedfe0f",
                "288fa9d23d00d9dc0a39b33fa92867c6488b5e0f18a6f74c072078ec815462e6");
    }

    @Test
    public void twofish() throws Exception {
        // Twofish paper, 128- and 256-bit keys
        checkBlockCipher(of(new AesSpec()), "00000000000000000000000000000000", "00000000000000000000000000000000",
                "9f589f5cf6122c32b6bfec2f2ae8c35a");
        checkBlockCipher(of(new AesSpec()), "0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff",
                "00000000000000000000000000000000", "37527be0052334b89f0cfccae87cfa20");
    }

    @Test
    public void rc2() throws Exception {
        // RFC 2268 section 5 (the effective key length is the key length, 128 bits)
        checkBlockCipher(of(new CipherFactory2()), "88bca90e90875a7f0f79c384627bafb2", "0000000000000000", "2269552ab0f85ca6");
    }

    @Test
    public void desAndTripleDes() throws Exception {
        checkBlockCipher((encrypt, key, iv, mode, padding) -> encrypt ? new KeyedBlockStream(key, iv, mode, padding, 64)
                : new KeyScheduledEngine(key, iv, mode, padding, 64), "133457799bbcdff1", "0123456789abcdef", "85e813540f0ab405");
        CipherSuite spec = new CipherSuite();
        checkBlockCipher(of(spec), "0123456789abcdef23456789abcdef01456789abcdef0123", "5468652071756663", "a826fd8ce53b855f");
        // a two-key 3DES key reuses the first key as the third
        byte[] two = hex("0123456789abcdef23456789abcdef01"), block = hex("5468652071756663");
        spec.tagSize = 2;
        assertArrayEquals(jdk("DESede/ECB/NoPadding", "DESede", hex("0123456789abcdef23456789abcdef010123456789abcdef"), null, block),
                run(spec.createEncryptor(two, null), block));
        assertThrows(FormatException.class, () -> spec.setIv(new byte[8]));
        // unless told otherwise the spec runs CBC without padding
        byte[] three = hex("0123456789abcdef23456789abcdef01456789abcdef0123"), iv = hex("0001020304050607");
        byte[] blocks = hex("5468652071756663000102030405060708090a0b0c0d0e0f");
        assertArrayEquals(jdk("DESede/CBC/NoPadding", "DESede", three, iv, blocks), run(new CipherSuite().createEncryptor(three, iv), blocks));
    }

    @Test
    public void idea() throws Exception {
        // Lai and Massey's example
        checkBlockCipher(of(new CipherSuite3()), "00010002000300040005000600070008", "0000000100020003", "11fbed2b01986de5");
    }

    @Test
    public void tea() throws Exception {
        // the spec runs 64 cycles unless told otherwise; TEA is 32
        CipherFactory spec = new CipherFactory();
        spec.tagLength = 32;
        checkBlockCipher(of(spec), "00000000000000000000000000000000", "0000000000000000", "41ea3a0a94baa940");
    }

    @Test
    public void xtea() throws Exception {
        // standard XTEA is variant 1 with 32 cycles; the spec's defaults are variant 0 and 64 cycles
        Aes64CipherSpec spec = new Aes64CipherSpec();
        spec.blockBits = 32;
        spec.ivBits = 1;
        checkBlockCipher(of(spec), "000102030405060708090a0b0c0d0e0f", "4142434445464748", "497df3d072612cb5");
    }

    @Test
    public void blowfish() throws Exception {
        // Eric Young's vectors
        Maker maker = (encrypt, key, iv, mode, padding) -> encrypt ? new BlockCipher2(key, iv, mode, padding, 64)
                : new SboxCipher(key, iv, mode, padding, 64);
        checkBlockCipher(maker, "0000000000000000", "0000000000000000", "4ef997456198dd78");
        checkBlockCipher(maker, "ffffffffffffffff", "ffffffffffffffff", "51866fd5b85ecb8a");
    }

    @Test
    public void cast128() throws Exception {
        // RFC 2144 appendix B.1, 128-bit key
        checkBlockCipher(of(new RcCipherSpec()), "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2");
    }

    // ---- AES-XTS ----

    @Test
    public void aesXts() throws Exception {
        // IEEE 1619 vectors 1, 2 and 15 (ciphertext stealing)
        BlockModeCipher xts = new BlockModeCipher(new byte[32], true);
        assertArrayEquals(hex("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e"), run(xts, new byte[32]));
        byte[] key2 = hex("1111111111111111111111111111111122222222222222222222222222222222"), p2 = new byte[32];
        Arrays.fill(p2, (byte) 0x44);
        xts = new BlockModeCipher(key2, true);
        xts.counterHigh = 0x3333333333L;
        assertArrayEquals(hex("c454185e6a16936e39334038acef838bfb186fff7480adc4289382ecd6d394f0"), run(xts, p2));
        byte[] key15 = hex("fffefdfcfbfaf9f8f7f6f5f4f3f2f1f0bfbebdbcbbbab9b8b7b6b5b4b3b2b1b0");
        byte[] p15 = hex("000102030405060708090a0b0c0d0e0f10"), c15 = hex("6c1625db4671522d3d7599601de7ca09ed");
        xts = new BlockModeCipher(key15, true);
        xts.counterHigh = 0x123456789aL;
        assertArrayEquals(c15, run(xts, p15));
        xts = new BlockModeCipher(key15, false);
        xts.counterHigh = 0x123456789aL;
        assertArrayEquals(p15, run(xts, c15));
        // AesCipherParams mode 7 is XTS
        AesCipherParams spec = new AesCipherParams();
        spec.tagSize = 7;
        assertArrayEquals(hex("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e"),
                run(spec.createEncryptor(new byte[32], null), new byte[32]));

        // a 1024-byte call is two 512-byte data units, numbered on from counterHigh
        byte[] data = new byte[1024];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        byte[] whole = run(new BlockModeCipher(key2, true), data);
        BlockModeCipher second = new BlockModeCipher(key2, true);
        second.counterHigh = 1;
        assertArrayEquals(Arrays.copyOfRange(whole, 512, 1024), second.doFinal(data, 512, 512));
        // update takes whole blocks only; less than one block is refused
        assertEquals(32, new BlockModeCipher(key2, true).update(data, 0, 40, new byte[40], 0));
        assertThrows(FormatException.class, () -> new BlockModeCipher(key2, true).doFinal(data, 0, 15));
    }

    // ---- AES-GCM ----

    @Test
    public void gcmThroughTheJceLooksUpABlankName() throws Exception {
        AeadCipherSpec spec = new AeadCipherSpec("AES", null);
        byte[] key = new byte[16], nonce = new byte[12], data = new byte[20];
        // the cipher and parameter names are hidden, so the lookup fails in both directions
        StreamCipher enc = spec.createEncryptor(key, nonce);
        assertThrows(NoSuchAlgorithmException.class, () -> run(enc, data));
        spec.tag = new byte[12];
        StreamCipher dec = spec.createDecryptor(key, nonce);
        assertThrows(NoSuchAlgorithmException.class, () -> run(dec, data));
        // before the lookup, decryption wants a tag of the set tag size (96 bits)
        spec.tag = new byte[16];
        ProtocolException e = assertThrows(ProtocolException.class, () -> run(spec.createDecryptor(key, nonce), data));
        assertEquals(2001, e.errorCode);
        spec.tag = new byte[0];
        assertThrows(ProtocolException.class, () -> run(spec.createDecryptor(key, nonce), data));
    }

    /** Runs AeadCore's phases: the IV, the additional data, the text, the tag. */
    static byte[][] gcm(byte[] key, byte[] iv, byte[] aad, byte[] in, boolean encrypt) throws FormatException {
        CipherState state = new CipherState();
        state.codes = new int[64];
        state.count = KeyScheduler.expandKey(key, 0, key.length, state.codes, new int[64]);
        AeadCore.init(state);
        AeadCore.processAad(state, iv);
        AeadCore.hashCiphertext(state, aad);
        byte[] out = new byte[in.length];
        if (encrypt)
            AeadCore.processBytes(state, in, out, true);
        else
            AeadCore.processBytes(state, out, in, false);
        byte[] tag = new byte[16];
        AeadCore.doFinal(state, tag);
        return new byte[][] {out, tag};
    }

    @Test
    public void gcmInPureJava() throws Exception {
        // McGrew and Viega test cases 4 (96-bit IV) and 5 (64-bit IV, hashed into the counter block)
        byte[] key = hex("feffe9928665731c6d6a8f9467308308"), aad = hex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[] plain = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a721c3c0c95956809532fcf0e24"
                + "49a6b525b16aedf5aa0de657ba637b39");
        String[][] cases = {
            {"cafebabefacedbaddecaf888", "42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e21d514b25466931c7"
                + "d8f6a5aac84aa051ba30b396a0aac973d58e091", "5bc94fbc3221a5db94fae95ae7121a47"},
            {"cafebabefacedbad", "61353b4c2806934a777ff51fa22a4755699b2a714fcdc6f83766e5f97b6c742373806900e49f24b22b097544"
                + "d4896b424989b5e1ebac0f07c23f4598", "3612d2e79e3b0785561be14aaca2fccb"}};
        for (String[] c : cases) {
            byte[][] enc = gcm(key, hex(c[0]), aad, plain, true);
            assertArrayEquals(hex(c[1]), enc[0]);
            assertArrayEquals(hex(c[2]), enc[1]);
            byte[][] dec = gcm(key, hex(c[0]), aad, enc[0], false);
            assertArrayEquals(plain, dec[0]);
            assertArrayEquals(enc[1], dec[1]);
        }
        // a changed ciphertext or AAD byte gives another tag, for the caller to refuse
        byte[] bad = hex(cases[0][1]);
        bad[3] ^= 1;
        assertFalse(Arrays.equals(hex(cases[0][2]), gcm(key, hex(cases[0][0]), aad, bad, false)[1]));
        assertFalse(Arrays.equals(hex(cases[0][2]), gcm(key, hex(cases[0][0]), new byte[20], hex(cases[0][1]), false)[1]));
        // the phases run in order
        CipherState state = new CipherState();
        state.codes = new int[64];
        state.count = KeyScheduler.expandKey(key, 0, 16, state.codes, new int[64]);
        AeadCore.init(state);
        assertThrows(FormatException.class, () -> AeadCore.doFinal(state, new byte[16]));
        AeadCore.processAad(state, hex(cases[0][0]));
        assertThrows(FormatException.class, () -> AeadCore.processBytes(state, plain, new byte[plain.length], true));
        AeadCore.hashCiphertext(state, aad);
        AeadCore.processBytes(state, plain, new byte[plain.length], true);
        assertThrows(FormatException.class, () -> AeadCore.processAad(state, aad));
        assertThrows(FormatException.class, () -> AeadCore.hashCiphertext(state, aad));
    }

    // ---- ChaCha20-Poly1305, ChaCha20, Salsa20 ----

    @Test
    public void chaCha20Poly1305() throws Exception {
        // RFC 8439 section 2.8.2
        byte[] key = hex("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f");
        byte[] nonce = hex("070000004041424344454647"), aad = hex("50515253c0c1c2c3c4c5c6c7");
        byte[] cipher = hex("d31a8d34648e60db7b86afbc53ef7ec2a4aded51296e08fea9e2b5a736ee62d63dbea45e8ca9671282fafb69da92728b1a71"
                + "de0a9e060b2905d6a5b67ecd3b3692ddbd7f2d778b8c9803aee328091b58fab324e4fad675945585808b4831d7bc3ff4def08e4b7a9"
                + "de576d26586cec64b6116");
        byte[] tag = hex("1ae10b594f09e26a7e902ecbd0600691");
        GcmParams spec = new GcmParams();
        spec.setIv(key);
        spec.setKey(nonce);
        spec.setIv2(aad);
        StreamCipher enc = spec.createEncryptor();
        assertArrayEquals(cipher, run(enc, SUNSCREEN));
        assertArrayEquals(tag, ((BytesHolder) enc).getBytes());
        spec.tag = tag;
        assertArrayEquals(SUNSCREEN, run(spec.createDecryptor(), cipher));

        // a changed ciphertext, tag or AAD fails the check; a missing tag is refused
        byte[] bad = cipher.clone();
        bad[0] ^= 1;
        assertEquals(2001, assertThrows(ProtocolException.class, () -> run(spec.createDecryptor(), bad)).errorCode);
        spec.tag = tag.clone();
        spec.tag[15] ^= 1;
        assertThrows(ProtocolException.class, () -> run(spec.createDecryptor(), cipher));
        spec.tag = tag;
        spec.setIv2(new byte[12]);
        assertThrows(ProtocolException.class, () -> run(spec.createDecryptor(), cipher));
        spec.tag = new byte[0];
        assertThrows(FormatException.class, () -> run(spec.createDecryptor(), cipher));
    }

    @Test
    public void chaCha20() throws Exception {
        // RFC 8439 section 2.4.2
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++)
            key[i] = (byte) i;
        byte[] nonce = hex("000000000000004a00000000");
        byte[] cipher = hex("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b357"
                + "1639d624e65152ab8f530c359f0861d807ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365af90bbf74"
                + "a35be6b40b8eedf2785e42874d");
        Aes256Spec spec = new Aes256Spec();
        spec.counter = 1;
        assertArrayEquals(cipher, run(spec.createEncryptor(key, nonce), SUNSCREEN));
        // the keystream goes on across calls
        StreamCipher dec = spec.createDecryptor(key, nonce);
        byte[] out = new byte[SUNSCREEN.length];
        assertEquals(70, dec.update(cipher, 0, 70, out, 0));
        System.arraycopy(dec.doFinal(cipher, 70, cipher.length - 70), 0, out, 70, cipher.length - 70);
        assertArrayEquals(SUNSCREEN, out);
        // the key is 256 bits
        assertThrows(FormatException.class, () -> spec.setIv(new byte[16]));
    }

    @Test
    public void salsa20() throws Exception {
        // eSTREAM Salsa20 verified test vectors, set 1 vector 0 (256- and 128-bit keys), first 64 bytes
        Salsa20Config spec = new Salsa20Config();
        byte[] key = new byte[32];
        key[0] = (byte) 0x80;
        byte[] nonce = new byte[8];
        assertArrayEquals(hex("e3be8fdd8beca2e3ea8ef9475b29a6e7003951e1097a5c38d23b7a5fad9f6844b22c97559e2723c7cbbd3fe4fc8d9a07"
                + "44652a83e72a9c461876af4d7ef1a117"), run(spec.createEncryptor(key, nonce), new byte[64]));
        assertArrayEquals(hex("4dfa5e481da23ea09a31022050859936da52fcee218005164f267cb65f5cfd7f2b4f97e0ff16924a52df269515110a07"
                + "f9e460bc65ef95da58f740b7d1dbb0aa"), run(spec.createEncryptor(Arrays.copyOf(key, 16), nonce), new byte[64]));
        // 8, 12 or 20 rounds; the decryptor undoes the encryptor
        assertThrows(FormatException.class, () -> spec.setRounds(10));
        spec.setRounds(12);
        byte[] ct = run(spec.createEncryptor(key, nonce), SUNSCREEN);
        assertArrayEquals(SUNSCREEN, run(spec.createDecryptor(key, nonce), ct));
    }

    // ---- RC4 ----

    @Test
    public void rc4() throws Exception {
        // RFC 6229, 128-bit key, offset 0
        byte[] key = hex("0102030405060708090a0b0c0d0e0f10");
        SymmetricCipher spec = new SymmetricCipher();
        assertArrayEquals(hex("9ac7cc9a609d1ef7b2932899cde41b97"), run(spec.createEncryptor(key, null), new byte[16]));
        // the keystream goes on across calls
        StreamCipher dec = spec.createDecryptor(key, null);
        byte[] out = new byte[32];
        dec.update(new byte[10], 0, 10, out, 0);
        System.arraycopy(dec.doFinal(new byte[22], 0, 22), 0, out, 10, 22);
        assertArrayEquals(jdk("ARCFOUR", "ARCFOUR", key, null, new byte[32]), out);
        // keys of at least 112 bits; the spec can be switched off
        assertThrows(FormatException.class, () -> spec.setIv(new byte[5]));
        Defaults.ctrEnabled = false;
        try {
            assertThrows(FormatException.class, () -> spec.createEncryptor(key, null));
        } finally {
            Defaults.ctrEnabled = true;
        }
    }

    // ---- AES key wrap ----

    @Test
    public void aesKeyWrap() throws Exception {
        // RFC 3394 sections 4.1 and 4.6
        KeyWrapper wrapper = new KeyWrapper();
        byte[] kek = hex("000102030405060708090a0b0c0d0e0f"), keyData = hex("00112233445566778899aabbccddeeff");
        byte[] wrapped = hex("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5");
        assertArrayEquals(wrapped, wrapper.wrap(kek, keyData, 0, 16));
        assertArrayEquals(keyData, wrapper.unwrap(kek, wrapped, 0, wrapped.length));
        byte[] kek256 = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        byte[] keyData256 = hex("00112233445566778899aabbccddeeff000102030405060708090a0b0c0d0e0f");
        byte[] wrapped256 = hex("28c9f404c4b810f4cbccb35cfb87f8263f5786e2d80ed326cbc7f0e71a99f43bfb988b9b7a02dd21");
        assertArrayEquals(wrapped256, wrapper.wrap(kek256, keyData256, 0, 32));
        assertArrayEquals(keyData256, wrapper.unwrap(kek256, wrapped256, 0, 40));

        // a changed byte or the wrong key fails the integrity check; lengths are whole 64-bit blocks, at least two
        byte[] bad = wrapped.clone();
        bad[20] ^= 1;
        assertThrows(FormatException.class, () -> wrapper.unwrap(kek, bad, 0, bad.length));
        assertThrows(FormatException.class, () -> wrapper.unwrap(new byte[16], wrapped, 0, wrapped.length));
        assertThrows(FormatException.class, () -> wrapper.wrap(kek, keyData, 0, 12));
        assertThrows(FormatException.class, () -> wrapper.wrap(kek, new byte[4], keyData, 0, 16));
        // the legacy path goes through a JCE cipher whose names are hidden: the lookup fails
        Defaults.USE_LEGACY = true;
        try {
            assertThrows(FormatException.class, () -> wrapper.wrap(kek, keyData, 0, 16));
        } finally {
            Defaults.USE_LEGACY = false;
        }
    }

    // ---- JCE-backed cipher ----

    @Test
    public void jceCipherSuiteUsesTheBareAlgorithmName() throws Exception {
        // the mode and padding names are hidden, so the transformation is the algorithm name alone
        // and the provider's default (ECB with PKCS#5 padding for AES) applies
        JceCipherSuite spec = new JceCipherSuite("aes", null);
        byte[] key = hex("000102030405060708090a0b0c0d0e0f"), data = hex("0102030405");
        spec.tagSize = 2;
        byte[] ct = run(spec.createEncryptor(key, null), data);
        assertArrayEquals(jdk("AES/ECB/PKCS5Padding", "AES", key, null, data), ct);
        assertArrayEquals(data, run(spec.createDecryptor(key, null), ct));
        // every other mode hands over an IV, which that default refuses; zero padding is refused
        spec.tagSize = 1;
        assertThrows(InvalidAlgorithmParameterException.class, () -> run(spec.createEncryptor(key, new byte[16]), data));
        spec.padding = 3;
        assertThrows(FormatException.class, () -> spec.createEncryptor(key, null));
    }
}

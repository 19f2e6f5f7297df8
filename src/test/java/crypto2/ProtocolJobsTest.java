package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import crypto.DataSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library's XML, JSON, TLS, TCP, UDP, HTTP/2, MIME, date and rotating-log jobs,
 * each used through its entry class. Network peers run on 127.0.0.1 and are started here.
 */
public class ProtocolJobsTest {

    // ---------------------------------------------------------------- helpers

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(5);
        assertTrue("timed out", done.getAsBoolean());
    }

    static int errorCode(Runnable r) {
        try {
            r.run();
        } catch (ProtocolException e) {
            return e.errorCode;
        }
        fail("no ProtocolException");
        return -1;
    }

    /** Records the events of the XML parser. */
    static class XmlEvents implements MessageSink {
        final List<String> events = new ArrayList<>();
        public void onWarning(String m) { add("text:" + m); }
        public void onError(String m) { events.add("comment:" + m); }
        public void onEntry(String uri, String local, String name, boolean empty) { events.add("end:" + uri + "|" + name + "|" + empty); }
        public void onEntryFull(String uri, String local, String name, boolean empty) { events.add("start:" + uri + "|" + name + "|" + empty); }
        public void onNotice(String prefix, String uri) { events.add("ns:" + prefix + "|" + uri); }
        public void onPair(String name, String text) { events.add("cdata:" + text); }
        public void onSkip(String uri) { events.add("endns:" + uri); }
        public void onList(String name, String[] text) { events.add("entity:" + name + "|" + text[0]); }
        public void onStart(String m) { events.add("space"); }
        public void onInfo(String m) { events.add("decl:" + m); }
        public void onCode(int code, String m) { events.add("error:" + code); }
        public void onDebug(String m) { events.add("pi:" + m); }

        // text may arrive in pieces; consecutive pieces are joined
        void add(String e) {
            int last = events.size() - 1;
            if (last >= 0 && events.get(last).startsWith("text:"))
                events.set(last, events.get(last) + e.substring(5));
            else
                events.add(e);
        }
    }

    // A local TLS server with a self-signed EC certificate made in memory, and a client
    // context that trusts it.
    static X509Certificate serverCert;
    static SSLContext trustingContext;
    static SSLServerSocket tlsServer;

    static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts)
            body.write(p, 0, p.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128) {
            out.write(0x81);
        }
        out.write(n);
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    @BeforeClass
    public static void startTlsServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        byte[] ecdsaWithSha256 = der(0x30, der(6, unhex("2a8648ce3d040302")));
        byte[] name = der(0x30, der(0x31, der(0x30, der(6, unhex("550403")), der(0x0C, "localhost".getBytes()))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes()),
                der(0x17, utc.format(new Date(now + 30 * 86400000L)).getBytes()));
        byte[] tbs = der(0x30, der(0xA0, der(2, new byte[] {2})), der(2, new byte[] {1}), ecdsaWithSha256, name, validity,
                name, pair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        serverCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, ecdsaWithSha256, der(3, bits))));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), "pw".toCharArray(), new java.security.cert.Certificate[] {serverCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", serverCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        trustingContext = SSLContext.getInstance("TLS");
        trustingContext.init(null, tmf.getTrustManagers(), null);

        tlsServer = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 10,
                InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!tlsServer.isClosed()) {
                try {
                    final SSLSocket s = (SSLSocket) tlsServer.accept();
                    Thread echo = new Thread(() -> {
                        try {
                            s.setSoTimeout(3000);
                            int b = s.getInputStream().read();
                            s.getOutputStream().write(b + 1);
                            s.getOutputStream().flush();
                        } catch (Exception e) {
                            // handshake refused by the client, or no data
                        }
                        try {
                            s.close();
                        } catch (Exception e) {
                        }
                    });
                    echo.setDaemon(true);
                    echo.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterClass
    public static void stopTlsServer() throws Exception {
        tlsServer.close();
    }

    // ---------------------------------------------------------------- 1. XML

    static final String XML = "<?xml version=\"1.0\"?><!-- note --><root a=\"1\">one &lt;1&gt;<item id='2'/>"
            + "<![CDATA[<raw>]]></root>";

    @Test
    public void xmlPushParsingReportsEvents() throws Exception {
        List<String> expected = Arrays.asList("pi:xml version=\"1.0\"", "comment: note ", "start:|root|false",
                "text:one ", "entity:lt|&lt;", "text:&lt;1", "entity:gt|&gt;", "text:&gt;", "start:|item|true",
                "end:|item|true", "cdata:<raw>", "end:|root|false");
        // the result does not depend on where the input is cut
        for (int cut = 1; cut < XML.length(); cut += 7) {
            XmlEvents sink = new XmlEvents();
            HtmlParser parser = new HtmlParser(sink, null);
            parser.feed(XML.substring(0, cut));
            parser.feed(XML.substring(cut));
            assertEquals("cut at " + cut, expected, sink.events);
        }
    }

    @Test
    public void xmlTreeModeSelectsNodes() throws Exception {
        XmlEvents sink = new XmlEvents();
        HtmlParser parser = new HtmlParser(sink, null);
        assertEquals(210, errorCode(() -> parser.selectNode("/root")));
        parser.setTreeMode(true);
        parser.feed("<root id=\"7\">hello &amp; <b>x</b>bye</root>");
        // entities are decoded into the node text
        assertTrue(parser.selectNode("/root"));
        assertEquals("hello &bye", parser.currentText());
        assertEquals("x", ((PathNode) parser.rootNode.children.get(0)).getText());
        assertFalse(parser.hasNode(""));
        // The namespace attribute prefix and the path separator are hidden: every attribute is
        // taken as a default namespace declaration, and a path reaches only the root element.
        assertTrue(sink.events.contains("ns:|7"));
        assertTrue(sink.events.contains("start:7|b|false"));
        assertFalse(parser.hasNode("/root/b"));
        assertFalse(parser.selectNode("/b"));
        // an unquoted value keeps the text before its entity (push mode leaves the entity as written)
        HtmlParser lenient = new HtmlParser(new XmlEvents(), null);
        lenient.feed("<a x=ab&amp;cd>");
        assertEquals("ab&amp;cd", ((XmlAttribute) lenient.tagHistory.get(0)).value);
    }

    @Test
    public void xmlRulesAndErrors() throws Exception {
        String[] bad = {"<a></b>", "<a><!-- x -- y --></a>", "<a>&;</a>", "<a b=>"};
        int[] treeCodes = {201, 204, 204, 204};
        for (int i = 0; i < bad.length; i++) {
            HtmlParser tree = new HtmlParser(new XmlEvents(), null);
            tree.setTreeMode(true);
            final String doc = bad[i];
            assertEquals(doc, treeCodes[i], errorCode(() -> tree.feed(doc)));
        }
        // push mode is lenient except for a "--" inside a comment
        new HtmlParser(new XmlEvents(), null).feed("<a></b><c d=>&;");
        assertEquals(204, errorCode(() -> new HtmlParser(new XmlEvents(), null).feed("<!-- x -- y -->")));
    }

    @Test
    public void pathTokenizerSplitsPaths() {
        assertEquals(Arrays.asList("a", "b", "[2]", "c", "x.y", "[last()]"), PathParser.parse("a.b[2].c['x.y'][last()]"));
        assertEquals(0, PathParser.parse("").size());
        // a double dot yields the parser's fixed token, a hidden text that stays as written
        assertEquals(Arrays.asList("a", "ol", "b"), PathParser.parse("a..b"));
    }

    @Test
    public void attributeTreeNavigation() {
        Attribute3 root = new Attribute3(null, "root", 0);
        Attribute3 b1 = new Attribute3(null, "b", 1);
        b1.text.append("first");
        root.addChild(b1);
        Attribute3 b2 = new Attribute3(null, "b", 2);
        root.addChild(b2);
        Attribute3 c = new Attribute3(null, "c", 3);
        root.addChild(c);
        Attribute3 d = new Attribute3(null, "d", 4);
        c.addChild(d);
        assertSame(d, root.resolve(new StringTokenizer("root/c/d", "/"), true, false));
        assertSame(b1, root.resolve(new StringTokenizer("root/B", "/"), true, false));
        assertNull(root.resolve(new StringTokenizer("root/x", "/"), true, false));
        PathParser path = new PathParser();
        path.tokens = PathParser.parse("c.d");
        assertSame(d, root.resolveSegment(path));
        Vector children = root.getChildren();
        assertEquals(3, children.size());
        assertEquals("first", ((Attribute3) children.get(0)).getText());
        assertNull(((Attribute3) children.get(0)).parent);
        // The bracket and separator texts are hidden: indexes are not split off, and the full
        // name joins the names with nothing between them.
        assertNull(root.resolve(new StringTokenizer("root/b[2]", "/"), true, false));
        path = new PathParser();
        path.tokens = PathParser.parse("b[2]");
        assertNull(root.resolveSegment(path));
        assertEquals("rootcd", d.getFullName());
    }

    // ---------------------------------------------------------------- 2. JSON

    static class JsonEvents implements ErrorListener, CodeEmitter {
        final List<String> pieces = new ArrayList<>();
        public void onError(int code, String message) {
        }
        public void onMarker(String text) {
            pieces.add(text);
        }
    }

    @Test
    public void jsonWriterWritesValues() throws Exception {
        JsonEvents events = new JsonEvents();
        TerminalSession writer = new TerminalSession(events, null);
        writer.sendEnter();
        writer.sendString("a");
        writer.emit(" 12.5e3 ", 3);
        writer.sendString("b");
        writer.sendEscape();
        writer.emit("q\"/\u00e9\n", 2);
        writer.emit("anything", 5);
        writer.sendInterrupt();
        writer.sendNewline();
        writer.flush();
        // The punctuation literals are hidden (blank): names and values come out with
        // nothing between them; null is written as its hidden (blank) text.
        assertEquals("\"a\"12.5e3\"b\"\"q\\\"\\/\\u00e9\\n\"", writer.getOutput());
        assertEquals(writer.getOutput(), String.join("", events.pieces));
    }

    @Test
    public void jsonWriterRules() throws Exception {
        TerminalSession writer = new TerminalSession(null, null);
        assertEquals(10232, errorCode(() -> writer.sendString("a")));
        writer.sendEnter();
        assertEquals(10232, errorCode(() -> writer.flush()));
        assertEquals(10232, errorCode(() -> writer.sendEscape()));
        writer.sendString("n");
        assertEquals(10232, errorCode(() -> writer.emit("1.", 3)));
        // true and false are hidden texts: a boolean is accepted only as that (blank) text
        assertEquals(10232, errorCode(() -> writer.emit("true", 4)));
        writer.emit("", 4);
        writer.sendNewline();
        assertEquals(10232, errorCode(() -> writer.sendEnter()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TerminalSession toStream = new TerminalSession(null, null);
        toStream.outputStream = out;
        toStream.sendEscape();
        toStream.emit("7", 3);
        toStream.sendInterrupt();
        assertEquals("7", out.toString("UTF-8"));
    }

    @Test
    public void jsonParserQueriesDocument() throws Exception {
        TerminalSession parser = new TerminalSession(null, null);
        parser.pendingText = "{\"a\":1, \"b\":[true,null,\"x\\u00e9\"], \"c\":{\"d\":-2.5e3}}";
        parser.loadFile();
        assertEquals(3, parser.getSize());
        assertEquals(3, parser.getRecordCount());
        assertEquals("b", parser.getLabel(1));
        assertTrue(parser.hasKey("c"));
        assertFalse(parser.hasKey("d"));
        assertEquals("{\"a\":1,\"b\":[true,null,\"x\u00e9\"],\"c\":{\"d\":-2.5e3}}", parser.readLine());
        parser.inputStream = new ByteArrayInputStream("\ufeff[1, \"\u00e9\"]".getBytes(StandardCharsets.UTF_8));
        parser.loadFile();
        parser.sync();
        assertEquals("[1,\"\u00e9\"]", parser.readLine());
        for (String bad : new String[] {"{\"a\":}", "[1,2] x", "[01]", "{\"a\" 1}", "[\"open", "[\"\\u12G4\"]"}) {
            parser.pendingText = bad;
            assertEquals(bad, 10232, errorCode(() -> parser.loadFile()));
        }
    }

    // ---------------------------------------------------------------- 3. TLS

    @Test
    public void tlsSuiteTableAndSelection() throws Exception {
        assertFalse(CipherSuite2.codes.isEmpty());
        assertArrayEquals(new int[] {0x1302, 0x1303, 0x1301}, CipherSuite2.getSuiteIds("", 0x0304, false, 12288, false));
        List<Integer> tls12 = new ArrayList<>();
        for (int id : CipherSuite2.getSuiteIds("", 0x0303, false, 0, false))
            tls12.add(id);
        assertEquals(Integer.valueOf(0xC02C), tls12.get(0));
        assertTrue(tls12.contains(0xC02F));
        assertFalse(tls12.contains(0x1301));
        assertFalse(tls12.contains(0x0008)); // export suites only when asked for
        int[] withExport = CipherSuite2.getSuiteIds("", 0x0303, true, 0, false);
        assertTrue(Arrays.stream(withExport).anyMatch(id -> id == 0x0008));
        assertTrue(CipherSuite2.isEcdheSuite(0xC02F));
        assertFalse(CipherSuite2.containsEcdheSuite(new int[] {0x009C, 0x1301}));
        DataSource noKey = new DataSource();
        assertEquals(0x1301, CipherSuite2.selectSuite(new int[] {0x009C, 0x1301}, noKey, null, "", false, false, true, 0x0304).id);
        assertNull(CipherSuite2.selectSuite(new int[] {0x009C}, noKey, null, "", false, false, false, 0x0303));
        // an anonymous suite (DH_anon) only when anonymous suites are allowed
        assertNull(CipherSuite2.selectSuite(new int[] {0x003A}, noKey, null, "", false, false, false, 0x0303));
        assertEquals(0x003A, CipherSuite2.selectSuite(new int[] {0x003A}, noKey, null, "", true, false, false, 0x0303).id);
        // The suite names are hidden (blank): a name falls back to the id, every suite answers
        // to the blank name, and a suite's cipher, looked up by its hidden name, cannot be made.
        assertEquals("", CipherSuite2.codes.get(0xC02F));
        assertEquals("49199", CipherSuite2.getSuiteName(0xC02F));
        assertEquals(0x1302, CipherSuite2.findIdByName("", false));
        assertNull(CipherSuite2.getSuite(0x9999, true));
        try {
            CipherSuite2.getSuite(0xC02F, true);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void tls13HkdfExpandLabel() throws Exception {
        // HkdfLabel of RFC 8446 7.1; the info bytes of RFC 8448 for "key" (16) and "iv" (12)
        byte[] prefix = "tls13 ".getBytes();
        assertEquals("001009746c733133206b657900", hex(CipherSuite2.buildMacInput("key".getBytes(), 16, new byte[0], prefix)));
        assertEquals("000c08746c73313320697600", hex(CipherSuite2.buildMacInput("iv".getBytes(), 12, new byte[0], prefix)));
        assertEquals("0020" + "0d" + hex("tls13 derived".getBytes()) + "03" + "aabbcc",
                hex(CipherSuite2.buildMacInput("derived".getBytes(), 32, unhex("aabbcc"), prefix)));
        // The HMAC names of the hash ids are hidden: HKDF-Expand has no MAC to run.
        assertNull(CipherSuite2.newCipher(1));
        try {
            CipherSuite2.computeMacWithLength(1, new byte[32], "key".getBytes(), new byte[0], 16, prefix);
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void tlsSessionAndConnectionState() throws Exception {
        CipherSession2 session = new CipherSession2();
        session.initialize(0x9999);
        assertNull(session.cipher);
        session.cipher = new CipherSuite2("", 0x1301, 0, 0, "", 0, 16, 16);
        try {
            session.applyIv(new byte[8]);
            fail();
        } catch (FormatException expected) {
        }
        session.applyIv(new byte[12]);
        assertEquals(0, session.nextCounter());
        assertEquals(1, session.nextCounter());
        session.close();
        assertTrue(session.isClosed());
        assertEquals(0, session.nextCounter());
        ConnectionState state = new ConnectionState();
        state.version = 0x0303;
        assertTrue(state.isTls12() && state.isTls11OrLater() && !state.isTls13() && !state.isSsl30());
        state.version = 0x0304;
        assertTrue(state.isTls13() && state.isPssSuite(0x0804) && !state.isPssSuite(0x0403));
        assertEquals(278, errorCode(() -> state.toPublicRsaKey(null)));
        // Record protection needs the suite's cipher and the digests, all looked up by hidden
        // names: setting up a session's suite, the record digest and the CertificateVerify
        // content all fail, and the context labels are blank.
        try {
            session.initialize(0x1301);
            fail();
        } catch (Exception expected) {
        }
        assertEquals(0, state.getSignatureLabel(true).length);
        try {
            state.buildCertificateVerify(new byte[32], true);
            fail();
        } catch (FormatException expected) {
        }
    }

    @Test
    public void tlsOverJsseHandshakes() throws Exception {
        final List<String> status = Collections.synchronizedList(new ArrayList<>());
        SSLSocketHelper helper = new SSLSocketHelper(null, null) {
            @Override
            public void fireSSLStatus(String m) {
                status.add(m);
            }
        };
        helper.setContext(trustingContext);
        helper.setCipherSuites("TLS_AES_256_GCM_SHA384");
        helper.connect(new Socket("127.0.0.1", tlsServer.getLocalPort()), "localhost", true, null, true);
        helper.open();
        helper.applyCipherSuites(true);
        helper.handshake(true);
        assertEquals("TLS_AES_256_GCM_SHA384", helper.sslSocket.getSession().getCipherSuite());
        assertTrue(status.contains("TLS_AES_256_GCM_SHA384"));
        assertTrue(status.contains(helper.sslSocket.getSession().getProtocol()));
        helper.sslSocket.getOutputStream().write(41);
        assertEquals(42, helper.sslSocket.getInputStream().read());
        helper.close();
        assertTrue(helper.closed);
        assertNull(helper.sslSocket);

        // in a thread of a parent component, with the platform's suites; the reordering marker
        // is hidden (blank), so every suite matches it and the order stays
        Defaults parent = new Defaults(null);
        SSLSocketHelper threaded = new SSLSocketHelper(parent, parent.lock);
        threaded.setContext(trustingContext);
        threaded.reorderCiphers = true;
        threaded.connect(new Socket("127.0.0.1", tlsServer.getLocalPort()), "localhost", true, null, true);
        threaded.open();
        String[] enabled = threaded.sslSocket.getEnabledCipherSuites();
        threaded.applyCipherSuites(true);
        assertArrayEquals(enabled, threaded.sslSocket.getEnabledCipherSuites());
        threaded.handshake(true);
        assertNull(parent.pendingError);
        threaded.sslSocket.getOutputStream().write(1);
        assertEquals(2, threaded.sslSocket.getInputStream().read());
        threaded.close();
    }

    @Test
    public void tlsOverJsseErrors() throws Exception {
        // the platform's trust refuses the self-signed server
        Defaults parent = new Defaults(null);
        SSLSocketHelper helper = new SSLSocketHelper(parent, parent.lock);
        helper.setContext(SSLContext.getDefault());
        helper.connect(new Socket("127.0.0.1", tlsServer.getLocalPort()), "127.0.0.1", true, null, true);
        helper.open();
        helper.applyCipherSuites(true);
        assertEquals(13003, errorCode(() -> helper.handshake(true)));
        assertNotNull(parent.pendingError);
        helper.close();
        // a trusted certificate that names another host
        SSLSocketHelper otherHost = new SSLSocketHelper(null, null);
        otherHost.setContext(trustingContext);
        otherHost.connect(new Socket("127.0.0.1", tlsServer.getLocalPort()), "127.0.0.1", true, null, true);
        otherHost.open();
        otherHost.applyCipherSuites(true);
        assertEquals(13003, errorCode(() -> otherHost.handshake(true)));
        otherHost.close();
        // The strength markers of the suite names are hidden: every suite rates 96 bits, so a
        // minimum above that leaves none.
        SSLSocketHelper strong = new SSLSocketHelper(null, null);
        assertEquals(96, strong.cipherStrength("TLS_AES_128_GCM_SHA256"));
        strong.setContext(trustingContext);
        strong.minStrength = 128;
        strong.connect(new Socket("127.0.0.1", tlsServer.getLocalPort()), "127.0.0.1", true, null, true);
        strong.open();
        strong.applyCipherSuites(true);
        assertEquals(0, strong.sslSocket.getEnabledCipherSuites().length);
        assertEquals(13003, errorCode(() -> strong.handshake(true)));
        strong.close();
        // without a context the helper asks the platform for its hidden protocol name
        assertEquals(0, errorCode(() -> new SSLSocketHelper(null, null).getContext()));
    }

    @Test
    public void tlsEventsForwardedAndDispatched() throws Exception {
        final List<String> events = new ArrayList<>();
        final boolean[] take = {true};
        final byte[] certBytes = serverCert.getEncoded();
        SslEventSink sink = new SslEventSink() {
            public void serverAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
                assertArrayEquals(certBytes, cert);
                events.add("auth:" + subject + ":" + accept[0]);
                accept[0] = take[0];
            }
            public void status(String message) {
                events.add("status:" + message);
            }
            public void error(ProtocolException error, Object a, Object b) {
                events.add("error:" + error.errorCode);
            }
        };
        ConnectionSettings settings = new ConnectionSettings();
        settings.setHost("127.0.0.1");
        settings.setPort(tlsServer.getLocalPort());
        SslEventForwarder forwarder = new SslEventForwarder(settings, null, sink);
        forwarder.connect();
        assertEquals("auth:CN=localhost:false", events.get(0));
        assertTrue(events.get(1).startsWith("status:TLSv1."));
        forwarder.close();
        take[0] = false;
        events.clear();
        assertEquals(301, errorCode(() -> forwarder.connect()));
        assertEquals(Arrays.asList("auth:CN=localhost:false", "error:301"), events);
        // a trusted certificate is the platform's choice only for the host it names
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverCert);
        File store = File.createTempFile("trust", ".p12");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(store)) {
            trusted.store(out, "pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");
        try {
            take[0] = true;
            events.clear();
            settings.setHost("localhost");
            forwarder.connect();
            forwarder.close();
            settings.setHost("127.0.0.1");
            forwarder.connect();
            forwarder.close();
            assertEquals("auth:CN=localhost:true", events.get(0));
            assertEquals("auth:CN=localhost:false", events.get(2));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            store.delete();
        }

        // queued TLS events reach the session's listener and error slots
        ClientSession2 owner = new ClientSession2();
        final List<String> seen = new ArrayList<>();
        owner.sslListener = new SslEventListener() {
            public void fireSSLStatus(String s) {
                seen.add(s);
            }
            public void fireSSLServerAuthentication(byte[] c, String subject, String issuer, String s, boolean[] a) {
                seen.add(subject + "/" + issuer + "/" + s);
                a[0] = true;
            }
        };
        SslTask task = new SslTask(owner);
        boolean[] accept = {false};
        task.setServerCertificate(new byte[1], "CN=s", "CN=i", "ok", accept);
        task.dispatch();
        assertTrue(accept[0]);
        assertEquals(0, task.state);
        Object current = new Object();
        owner.currentSession = current;
        task.setResult(new ProtocolException(5, "gone"), new Object(), null);
        task.dispatch();
        assertSame(current, owner.currentSession); // a result of another session is dropped
        task.setResult(new ProtocolException(5, "gone"), current, null);
        task.dispatch();
        assertNull(owner.currentSession);
        assertEquals(5, owner.lastError.errorCode);
        task.setError(new ProtocolException(6, "hs"));
        task.dispatch();
        assertEquals(6, owner.lastError.errorCode);
        assertEquals(Arrays.asList("CN=s/CN=i/ok"), seen);
        SslConfig config = new SslConfig();
        assertFalse(config.matches(false, null));
        config.configure(trustingContext.getSocketFactory(), true, null);
        assertTrue(config.matches(true, null));
    }

    // ---------------------------------------------------------------- 4. TCP

    static class TcpConnection extends ConnectionInfo {
        final List<String> chunks = Collections.synchronizedList(new ArrayList<>());
        volatile boolean connected;
        volatile boolean closed;

        TcpConnection(ClientSession2 session) {
            super(session, null, session);
        }

        @Override
        public void onChunk(byte[] data, boolean complete) {
            chunks.add(new String(data) + (complete ? "|" : ""));
        }

        @Override
        public void notifyError(ProtocolException e) {
            connected = e == null;
        }

        @Override
        public void onErrorSignal(ProtocolException e) {
            closed = true;
        }
    }

    @Test
    public void tcpDeliversLinesDelimitedBlocksAndLimitsRate() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(3000);
            ClientSession2 session = new ClientSession2();
            TcpConnection c = new TcpConnection(session);
            c.setHost("127.0.0.1");
            c.setPort(server.getLocalPort());
            c.keepAlive = true;
            synchronized (session) {
                c.setConnected(true, true);
            }
            assertEquals(2, c.state);
            assertTrue(c.connected);
            Socket peer = server.accept();
            peer.setSoTimeout(3000);
            assertTrue(c.socket.getKeepAlive());
            assertEquals(peer.getPort(), c.getLocalPort());

            c.setLineMode(true);
            peer.getOutputStream().write("one\r\ntwo\nthree\r\n".getBytes());
            await(() -> c.chunks.size() == 3);
            assertEquals(Arrays.asList("one|", "two|", "three|"), c.chunks);
            c.chunks.clear();
            c.setLineMode(false);
            c.setDelimiter("||".getBytes());
            peer.getOutputStream().write("a||bb||".getBytes());
            await(() -> c.chunks.size() == 2);
            assertEquals(Arrays.asList("a|", "bb|"), c.chunks);
            c.chunks.clear();
            c.setDelimiter(null);
            c.setRateLimit(4); // the size of the delivered blocks
            peer.getOutputStream().write("abcdefghij".getBytes());
            await(() -> String.join("", c.chunks).length() == 10);
            assertEquals("abcdefghij", String.join("", c.chunks));
            assertEquals("abcd", c.chunks.get(0));

            // the send rate limit, in bytes per second: the third block waits until the
            // 1005 bytes before it average 10000 bytes per second, that is 100 ms
            DataInputStream in = new DataInputStream(peer.getInputStream());
            c.limitBytes = 10000;
            long start = System.currentTimeMillis();
            c.write("hello".getBytes());
            byte[] five = new byte[5];
            in.readFully(five);
            assertEquals("hello", new String(five));
            Thread.sleep(5); // the window's rate is measured from its first millisecond on
            byte[] block = new byte[1000];
            c.write(block);
            in.readFully(block);
            c.write(block);
            in.readFully(block);
            assertTrue(System.currentTimeMillis() - start >= 95);
            assertEquals(2005, session.bytesSent);

            c.setKeepAlive(false);
            assertFalse(c.socket.getKeepAlive());
            synchronized (session) {
                c.setConnected(false, true);
            }
            assertEquals(0, c.state);
            assertTrue(c.closed);
            assertEquals(-1, peer.getInputStream().read());
            peer.close();
        }
    }

    @Test
    public void tcpRulesAndErrors() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(3000);
            ClientSession2 session = new ClientSession2();
            TcpConnection c = new TcpConnection(session);
            assertEquals(1117, errorCode(() -> c.write("x".getBytes())));
            c.setHost("127.0.0.1");
            c.setPort(server.getLocalPort());
            synchronized (session) {
                c.setConnected(true, true);
            }
            Socket peer = server.accept();
            assertEquals(212, errorCode(() -> c.setTcpNoDelay(true)));
            assertEquals(106, errorCode(() -> c.setLocalPort(1)));
            assertEquals(101, errorCode(() -> c.setHost("x")));
            assertEquals(100, errorCode(() -> c.setPort(1)));
            synchronized (session) {
                c.setConnected(false, true);
            }
            peer.close();
        }
        ServerSocket closedPort = new ServerSocket(0);
        int port = closedPort.getLocalPort();
        closedPort.close();
        ClientSession2 session = new ClientSession2();
        TcpConnection refused = new TcpConnection(session);
        refused.setHost("127.0.0.1");
        refused.setPort(port);
        try {
            synchronized (session) {
                refused.setConnected(true, true);
            }
            fail();
        } catch (ProtocolException expected) {
        }
        assertFalse(refused.connected);
    }

    @Test
    public void proxySettings() {
        ConnectionSettings settings = new ConnectionSettings();
        settings.setPassword("user");
        // no credentials text until both parts are set
        assertEquals("", settings.getText());
        settings.setSecret("pass");
        // The scheme prefix and the user/password separator are hidden (blank).
        assertEquals(java.util.Base64.getEncoder().encodeToString("userpass".getBytes()), settings.getText());
        settings.setKind(3);
        assertEquals("", settings.getText());
        assertEquals("", settings.getPassword());
        assertEquals(3, settings.getModeOrDefault(true));
        // the system property that holds the exceptions is named by a hidden text
        assertFalse(ConnectionSettings.isHostAllowed("127.0.0.1", 80, "localdomain"));
    }

    // ---------------------------------------------------------------- 5. UDP

    static class Udp extends UdpConnection {
        final List<String> received = Collections.synchronizedList(new ArrayList<>());

        Udp() {
            super(null, null);
        }

        @Override
        public void onReceive(byte[] data, String host, int port) {
            received.add(new String(data) + "@" + host + ":" + port);
        }
    }

    @Test
    public void udpSendsAndReceivesOnLoopback() throws Exception {
        Udp server = new Udp();
        Udp client = new Udp();
        try {
            server.setLocalHost("127.0.0.1");
            server.open(true);
            client.setLocalHost("127.0.0.1");
            client.setRemoteHost("127.0.0.1");
            client.setRemotePort(server.getLocalPort());
            client.open(true);
            String from = "@127.0.0.1:" + client.getLocalPort();
            client.send("xhello!".getBytes(), 1, 5);
            await(() -> server.received.size() == 1);
            assertEquals("hello" + from, server.received.get(0));
            server.setRemoteHost("127.0.0.1");
            server.setRemotePort(client.getLocalPort());
            server.send("pong".getBytes(), 0, 4);
            await(() -> client.received.size() == 1);
            assertEquals("pong@127.0.0.1:" + server.getLocalPort(), client.received.get(0));
            // while receiving is off, datagrams wait
            server.setReceiving(false);
            client.send("held".getBytes(), 0, 4);
            Thread.sleep(150);
            assertEquals(1, server.received.size());
            server.setReceiving(true);
            await(() -> server.received.size() == 2);
            assertEquals("held" + from, server.received.get(1));
        } finally {
            server.open(false);
            client.open(false);
        }
        assertNull(server.socket);
    }

    @Test
    public void udpRulesAndErrors() throws Exception {
        Udp udp = new Udp();
        udp.setLocalHost("127.0.0.1");
        assertEquals(109, errorCode(() -> udp.send("x".getBytes(), 0, 1)));
        udp.open(true);
        try {
            assertEquals(104, errorCode(() -> udp.open(true)));
            assertEquals(106, errorCode(() -> udp.setLocalPort(5)));
            assertEquals(107, errorCode(() -> udp.setLocalHost("127.0.0.2")));
            assertEquals(112, errorCode(() -> udp.setMaxPacketSize(5)));
            assertEquals(117, errorCode(() -> udp.setConnectedOnly(true)));
            // the setting names are hidden: every setting lands on the first (refused) one
            assertEquals(202, errorCode(() -> udp.configure("LocalPort=1")));
        } finally {
            udp.open(false);
        }
        Udp single = new Udp();
        single.setLocalHost("127.0.0.1");
        single.setConnectedOnly(true);
        assertEquals(116, errorCode(() -> single.open(true)));
        assertEquals(1, single.state);
        single.reset();
    }

    // ---------------------------------------------------------------- 6. HTTP/2

    static List<SecurePacket> frames(byte[] out) {
        List<SecurePacket> list = new ArrayList<>();
        for (int p = 0; p < out.length;) {
            int len = (out[p] & 255) << 16 | (out[p + 1] & 255) << 8 | (out[p + 2] & 255);
            SecurePacket f = new SecurePacket();
            f.deserialize(Arrays.copyOfRange(out, p, p + 9 + len));
            list.add(f);
            p += 9 + len;
        }
        return list;
    }

    static String fields(Vector v) {
        StringBuilder sb = new StringBuilder();
        for (Object o : v)
            sb.append(((NameValuePair) o).name).append('=').append(((NameValuePair) o).value).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void http2FramesRoundTrip() throws Exception {
        // RFC 7541 C.4.1 (Huffman); the encoder sends :authority as a literal without indexing
        String block = "828684418cf1e3c2e5f23a6ba0ab90f4ff";
        Vector decoded = HeadersFrame.decodeHeaders(unhex(block), 0, 17, null);
        assertEquals(":method=GET :scheme=http :path=/ :authority=www.example.com", fields(decoded));
        assertEquals("828684018cf1e3c2e5f23a6ba0ab90f4ff", hex(HeadersFrame.encodeHeaders(decoded, true)));
        assertEquals("828684010f7777772e6578616d706c652e636f6d", hex(HeadersFrame.encodeHeaders(decoded, false)));

        HeadersFrame headers = new HeadersFrame(null);
        headers.headers = decoded;
        headers.huffman = true;
        headers.status = 0x05;
        headers.streamId = 3;
        assertEquals("000011010500000003" + "828684018cf1e3c2e5f23a6ba0ab90f4ff", hex(headers.serialize()));
        // a frame with PRIORITY (0x20) and PADDED (0x08): the priority fields and padding are skipped
        SecurePacket raw = new SecurePacket();
        raw.type = 1;
        raw.status = 0x2C;
        raw.streamId = 3;
        raw.payload = unhex("02" + "0000000010" + block + "0000");
        HeadersFrame headers2 = new HeadersFrame(null);
        headers2.deserialize(raw.serialize());
        assertEquals(fields(decoded), fields(headers2.headers));
        assertEquals(3, headers2.streamId);

        CompressedPacket data = new CompressedPacket();
        data.payload5 = "hi".getBytes();
        data.paddingLength = 3;
        data.status = 1;
        data.streamId = 5;
        assertEquals("000006000900000005036869000000", hex(data.serialize()));
        CompressedPacket data2 = new CompressedPacket();
        data2.deserialize(data.serialize());
        assertEquals("hi", new String(data2.payload5));
        assertTrue(data2.hasFlag());

        CipherOutputStream continuation = new CipherOutputStream(null);
        continuation.streamId = 3;
        continuation.status = 4;
        continuation.buffer = unhex(block);
        CipherOutputStream continuation2 = new CipherOutputStream(null);
        continuation2.deserialize(continuation.serialize());
        assertEquals(9, continuation2.type);
        assertEquals(fields(decoded), fields(continuation2.chunks));

        SectionData push = new SectionData(null); // PUSH_PROMISE, padded
        push.streamId = 3;
        push.dataLength = 2;
        push.padLength = 2;
        push.payload4 = unhex(block);
        SectionData push2 = new SectionData(null);
        push2.deserialize(push.serialize());
        assertEquals(2, push2.dataLength);
        assertEquals(fields(decoded), fields(push2.items));

        BinaryBlob window = new BinaryBlob();
        window.length2 = 100;
        window.streamId = 1;
        assertEquals("000004080000000001" + "00000064", hex(window.serialize()));
        DataBlockCodec reset = new DataBlockCodec();
        reset.flags2 = 8;
        reset.streamId = 1;
        assertEquals("000004030000000001" + "00000008", hex(reset.serialize()));
        PayloadCodec ping = new PayloadCodec();
        ping.payload3 = "12345678".getBytes();
        ping.status = 1;
        assertEquals("000008060100000000" + hex("12345678".getBytes()), hex(ping.serialize()));
        PacketMessage goAway = new PacketMessage();
        goAway.lastStreamId = 7;
        goAway.errorCode = 2;
        goAway.debugData = "bye".getBytes();
        assertEquals("00000b070000000000" + "00000007" + "00000002" + hex("bye".getBytes()), hex(goAway.serialize()));

        BinaryBlob window2 = new BinaryBlob();
        window2.deserialize(window.serialize());
        DataBlockCodec reset2 = new DataBlockCodec();
        reset2.deserialize(reset.serialize());
        PayloadCodec ping2 = new PayloadCodec();
        ping2.deserialize(ping.serialize());
        PacketMessage goAway2 = new PacketMessage();
        goAway2.deserialize(goAway.serialize());
        assertEquals(100, window2.length2);
        assertEquals(8, reset2.flags2);
        assertEquals("12345678", new String(ping2.payload3));
        assertEquals(7, goAway2.lastStreamId);
        assertEquals(2, goAway2.errorCode);
        assertEquals("bye", new String(goAway2.debugData));
    }

    @Test
    public void http2StreamExchange() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtocolSession connection = new ProtocolSession(out);
        SessionState stream = new SessionState(connection);
        stream.sendHeaders(new Vector(Arrays.asList(":method", "GET", ":scheme", "https", ":path", "/",
                ":authority", "www.example.com", "Connection", "close")), true);
        assertEquals(5, stream.state); // half-closed (local)
        HeadersFrame sent = new HeadersFrame(null);
        sent.deserialize(out.toByteArray());
        assertEquals(5, sent.status); // END_STREAM | END_HEADERS
        assertEquals(1, sent.streamId);
        assertEquals(":method=GET :scheme=https :path=/ :authority=www.example.com", fields(sent.headers));

        out.reset();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        TaggedMessage settings = new TaggedMessage();
        settings.fourthValue = 1000;
        settings.fifthValue = 20000;
        in.write(settings.serialize());
        HeadersFrame response = new HeadersFrame(null);
        response.streamId = 1;
        response.status = 4;
        response.headers.add(new NameValuePair(":status", "200"));
        in.write(response.serialize());
        for (int i = 0; i < 3; i++) {
            CompressedPacket data = new CompressedPacket();
            data.streamId = 1;
            data.payload5 = new byte[16384];
            data.status = i == 2 ? 1 : 0;
            in.write(data.serialize());
        }
        PayloadCodec ping = new PayloadCodec();
        ping.payload3 = "12345678".getBytes();
        in.write(ping.serialize());
        byte[] bytes = in.toByteArray();
        // frames may arrive cut anywhere
        stream.receive(Arrays.copyOfRange(bytes, 0, 20), 20);
        stream.receive(Arrays.copyOfRange(bytes, 20, bytes.length), bytes.length - 20);
        assertEquals(6, stream.state); // closed after the peer's END_STREAM
        assertEquals(1000, connection.maxBufferSize);
        assertEquals(20000, connection.maxFrameSize);
        StringBuilder events = new StringBuilder();
        for (Object o : connection.events) {
            Object[] e = (Object[]) o;
            events.append(e[0]).append(':').append(e[1] instanceof byte[] ? ((byte[]) e[1]).length : e[1]).append(' ');
        }
        assertEquals("0:[:status, 200] 1: 2:16384 2:16384 2:16384 3:", events.toString().trim());
        // SETTINGS ack, WINDOW_UPDATE of the stream and of the connection, PING ack
        StringBuilder replies = new StringBuilder();
        for (SecurePacket f : frames(out.toByteArray()))
            replies.append(f.type).append('/').append(f.status).append('/').append(f.streamId).append('/')
                    .append(hex(f.payload)).append(' ');
        assertEquals("4/1/0/ 8/0/1/00008000 8/0/0/00008000 6/1/0/" + hex("12345678".getBytes()), replies.toString().trim());

        // The PING text is formatted by a hidden pattern: the opaque data is all zeros.
        out.reset();
        stream.sendPing();
        assertEquals("000008060000000000" + "0000000000000000", hex(out.toByteArray()));
    }

    @Test
    public void http2Errors() throws Exception {
        SessionState stream = new SessionState(new ProtocolSession(new ByteArrayOutputStream()));
        assertEquals(1, errorCode(() -> stream.sendHeaders(new Vector(Arrays.asList(":method")), false)));
        stream.sendHeaders(new Vector(Arrays.asList(":method", "GET")), false);
        CompressedPacket onZero = new CompressedPacket();
        onZero.payload5 = new byte[1];
        assertEquals(1, receiveError(stream, onZero.serialize()));
        assertEquals(6, receiveError(stream, unhex("000004060000000000" + "01020304")));
        BinaryBlob zero = new BinaryBlob();
        assertEquals(1, receiveError(stream, zero.serialize()));
        DataBlockCodec reset = new DataBlockCodec();
        reset.streamId = 1;
        reset.flags2 = 8;
        assertEquals(162, receiveError(stream, reset.serialize()));
        assertEquals(6, stream.state);
        assertEquals(9, errorCode(() -> HeadersFrame.decodeHeaders(unhex("bf"), 0, 1, null)));
        assertEquals(9, errorCode(() -> HeadersFrame.decodeHeaders(unhex("0003616263"), 0, 5, null)));
        assertEquals(1, errorCode(() -> new SecurePacket().deserialize(unhex("00000500000000000101"))));
        assertEquals(6, errorCode(() -> new PacketMessage().deserialize(unhex("000004070000000000" + "00000001"))));
    }

    static int receiveError(SessionState stream, byte[] frame) {
        return errorCode(() -> stream.receive(frame, frame.length));
    }

    // ---------------------------------------------------------------- 7. MIME parameters

    @Test
    public void mimeParametersRfc2231() throws Exception {
        // the examples of RFC 2231, sections 3, 4 and 4.1
        Vector params = ParamEntry.parseParams("message/external-body; access-type=URL; URL*0=\"ftp://\"; "
                + "URL*1=\"cs.utk.edu/pub/moore/bulk-mailer/bulk-mailer.tar\"; "
                + "title*=us-ascii'en-us'This%20is%20%2A%2A%2Afun%2A%2A%2A; name=\"a; b\"", ';');
        assertEquals("URL", ParamEntry.getParam(params, "access-TYPE"));
        assertEquals("a; b", ParamEntry.getParam(params, "name"));
        assertEquals("", ParamEntry.getParam(params, "missing"));
        // The continuation separator is hidden: an extended name keeps its '*' and numbered
        // parts are not joined; each value is still decoded, with its charset where it has one.
        assertEquals("ftp://", ParamEntry.getParam(params, "URL*0"));
        assertEquals("This is ***fun***", ParamEntry.getParam(params, "title*"));
        ParamEntry title = (ParamEntry) params.get(3);
        assertTrue(title.encoded);
        assertEquals("us-ascii", title.charset);
        assertEquals("en-us", title.language);
        params = ParamEntry.parseParams("; title*0*=us-ascii'en'This%20is%20even%20more%20; "
                + "title*1*=%2A%2A%2Afun%2A%2A%2A%20; title*2=\"isn't it!\"", ';');
        assertEquals(3, params.size());
        assertEquals("This is even more ***fun*** isn't it!", ParamEntry.getParam(params, "title*0*")
                + ParamEntry.getParam(params, "title*1*") + ParamEntry.getParam(params, "title*2"));
        assertEquals("\u20ac rates", ParamEntry.getParam(ParamEntry.parseParams("t*=UTF-8''%E2%82%AC%20rates", ';'), "t*"));
        try {
            ParamEntry.parseParams("t*=no-such-charset''%41", ';');
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void configurationSettingParser() throws Exception {
        // The '=' and bracket separators are hidden (blank): the first character is taken as
        // the separator and the second as an opening quote, and the name stays empty.
        ContentDisposition hexValue = new ContentDisposition("x=0x1F");
        assertEquals("", hexValue.getName());
        assertEquals("0x1F", hexValue.getValue());
        assertEquals(31, hexValue.getInt());
        assertEquals(31L, hexValue.getLong());
        assertEquals(-1, hexValue.getParameterNumber());
        ContentDisposition timeout = new ContentDisposition("Timeout[2]=30");
        assertEquals("meout[2]=30", timeout.getValue());
        assertEquals(202, errorCode(() -> timeout.getInt()));
        assertEquals(202, errorCode(() -> timeout.getBoolean()));
        assertEquals(202, errorCode(() -> timeout.getLong()));
        ContentDisposition single = new ContentDisposition("x");
        assertEquals("", single.getValue());
        // a lone quote is an empty quoted value
        assertEquals("", new ContentDisposition("x\"").getValue());
        assertTrue(single.getBoolean());
    }

    // ---------------------------------------------------------------- 8. Dates

    @Test
    public void datesParseAndFormat() throws Exception {
        Date date = new Date(784887151000L); // 1994-11-15 08:12:31 GMT
        SimpleDateFormat jdk = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        assertEquals(jdk.format(date), DateTime.formatDate(date, "EEE, dd MMM yyyy HH:mm:ss zzz"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date), new DateTime(784887151000L).format2("yyyy-MM-dd"));
        assertEquals(0xCA, errorCode(() -> DateTime.formatDate(date, "qq")));
        // The built-in patterns and time zones are hidden: nothing parses, toString gives the
        // blank pattern's empty text, and a caller's pattern is read in GMT.
        assertEquals(0xCA, errorCode(() -> DateTime.parseDate("Tue, 15 Nov 1994 08:12:31 GMT")));
        assertEquals("", new DateTime().toString());
        assertEquals(date, DateTime.parseWithFormats("1994-11-15 08:12:31", new String[] {"yyyy-MM-dd HH:mm:ss"}));
        assertEquals(new Date(784857600000L), DateTime.parseWithFormats("1994-11-15 08:12:31",
                new String[] {"xx", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"}));
        assertEquals(0xCA, errorCode(() -> DateTime.parseWithFormats("15/11/1994", new String[] {"yyyy-MM-dd"})));
    }

    // ---------------------------------------------------------------- 9. Rotating log

    @Test
    public void rotatingLogFile() throws Exception {
        File dir = Files.createTempDirectory("rotating").toFile();
        try {
            String name = new File(dir, "log??.txt").getPath();
            RotatingFileOutputStream log = new RotatingFileOutputStream(name, 10, false);
            byte[] data = "0123456789abcdefghijKLMNO".getBytes();
            log.write(data);
            log.write('P');
            log.close();
            assertEquals("0123456789", read(new File(dir, "log00.txt")));
            assertEquals("abcdefghij", read(new File(dir, "log01.txt")));
            assertEquals("KLMNOP", read(new File(dir, "log02.txt")));
            assertEquals(3, dir.list().length);
            // an existing file is replaced only when that is allowed
            assertEquals(8, errorCode(() -> new RotatingFileOutputStream(name, 10, false)));
            RotatingFileOutputStream again = new RotatingFileOutputStream(name, 0, true);
            again.write("x".getBytes());
            again.close();
            assertEquals("x", read(new File(name)));
        } finally {
            for (File f : dir.listFiles())
                f.delete();
            dir.delete();
        }
    }

    static String read(File f) throws Exception {
        try (InputStream in = new java.io.FileInputStream(f)) {
            return new String(in.readAllBytes());
        }
    }
}

package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/**
 * Deflate, zlib and gzip, both ways, through the library's entry classes. Whatever the
 * library writes is read back by java.util.zip, and whatever it reads is made by java.util.zip.
 * The library's own coders (DeflateBlockEncoder, HuffmanCoder/HuffmanEncoder, the LZ77 matcher,
 * InflaterEngine with DynamicBlockDecoder/HuffmanTable, BitBuffer/BitReader) run under these jobs.
 */
public class CompressionJobsTest {

    interface Call {
        Object run() throws Exception;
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

    static int code(Call call) {
        return fails(ProtocolException.class, call).errorCode;
    }

    /** Text-like data that compresses well. */
    static byte[] text(int n) {
        StringBuilder sb = new StringBuilder();
        Random r = new Random(n);
        while (sb.length() < n)
            sb.append("word").append(r.nextInt(60)).append(r.nextInt(5) == 0 ? ".\n" : " ");
        return sb.substring(0, n).getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** java.util.zip: raw inflate, which must reach the end of the deflate stream. */
    static byte[] jdkInflateRaw(byte[] data) throws Exception {
        Inflater inf = new Inflater(true);
        inf.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inf.finished()) {
            int n = inf.inflate(buf);
            if (n == 0 && inf.needsInput() && !inf.finished())
                throw new AssertionError("deflate stream has no final block");
            out.write(buf, 0, n);
        }
        assertEquals(0, inf.getRemaining());
        return out.toByteArray();
    }

    /** java.util.zip: deflate (raw when nowrap, else zlib) at a level and strategy. */
    static byte[] jdkDeflate(byte[] in, int level, int strategy, boolean nowrap) {
        java.util.zip.Deflater d = new java.util.zip.Deflater(level, nowrap);
        d.setStrategy(strategy);
        d.setInput(in);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished())
            out.write(buf, 0, d.deflate(buf));
        d.end();
        return out.toByteArray();
    }

    static byte[] jdkGzip(byte[] in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream g = new GZIPOutputStream(out);
        g.write(in);
        g.close();
        return out.toByteArray();
    }

    /** Reads back what the library wrote in a ZlibStream mode: 0 raw, 1 zlib, 2 gzip. */
    static byte[] jdkRead(int mode, byte[] data) throws Exception {
        if (mode == 0)
            return jdkInflateRaw(data);
        return readAll(mode == 1 ? new InflaterInputStream(new ByteArrayInputStream(data))
                : new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    /** Collects what a ZlibStream hands its listener. */
    static class Collector implements KeyHandler {
        final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        final ByteArrayOutputStream encoded = new ByteArrayOutputStream();

        public void process(byte[] data) {
            decoded.write(data, 0, data.length);
        }

        public void report(int code, String message) {
        }

        public void loadKey(byte[] data) {
            encoded.write(data, 0, data.length);
        }
    }

    static ZlibStream component(int mode, Collector c) {
        ZlibStream z = new ZlibStream(c, null);
        z.mode = mode;
        return z;
    }

    /** Feeds data to ZlibStream.process in pieces and returns what the listener received. */
    static byte[] process(int mode, byte[] data, int piece) {
        Collector c = new Collector();
        ZlibStream z = component(mode, c);
        for (int i = 0; i == 0 || i < data.length; i += piece) {
            z.pending = Arrays.copyOfRange(data, i, Math.min(data.length, i + piece));
            z.process();
        }
        return c.decoded.toByteArray();
    }

    /** Reads a raw deflate stream through TransformInputStream, the input given one byte per read. */
    static byte[] inflateBytewise(final byte[] data) throws IOException {
        return readAll(new TransformInputStream(new InputStream() {
            int pos = 0;

            public int read() {
                return pos < data.length ? data[pos++] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) {
                return pos < data.length ? (b[off] = data[pos++]) * 0 + 1 : -1;
            }
        }));
    }

    static byte[] gzipBody(byte[] gzip) {
        // GZIPOutputStream writes the plain 10-byte member header; StreamInput reads what follows it.
        return Arrays.copyOfRange(gzip, 10, gzip.length);
    }

    // ---- the compression component ----

    @Test
    public void zlibStreamCompressesInEachModeAndLevel() throws Exception {
        byte[] in = text(40000);
        for (int mode = 0; mode <= 2; mode++) {
            int[] sizes = new int[10];
            for (int level = 0; level <= 9; level++) {
                Collector c = new Collector();
                ZlibStream z = component(mode, c);
                z.level = level;
                z.pending = Arrays.copyOf(in, 15000);
                z.flushOutput(false);
                int before = c.encoded.size();
                z.pending = Arrays.copyOfRange(in, 15000, in.length);
                z.runSync();
                byte[] out = c.encoded.toByteArray();
                assertArrayEquals("mode " + mode + " level " + level, in, jdkRead(mode, out));
                // checksum collects the bytes runSync produced, and only those
                assertArrayEquals(Arrays.copyOfRange(out, before, out.length), z.checksum.toByteArray());
                sizes[level] = out.length;
            }
            assertTrue(sizes[0] > sizes[4] && sizes[4] >= sizes[9]);
        }
    }

    @Test
    public void zlibStreamDecompressesJdkStreamsInPieces() throws Exception {
        byte[] in = text(8000);
        assertArrayEquals(in, process(0, jdkDeflate(in, 6, 0, true), 7));
        assertArrayEquals(in, process(1, jdkDeflate(in, 9, 0, false), 100));
        assertArrayEquals(in, process(2, jdkGzip(in), 3));
        byte[] big = text(300000);
        assertArrayEquals(big, process(2, jdkGzip(big), 1 << 20));
    }

    @Test
    public void zlibStreamRulesAndErrors() throws Exception {
        byte[] in = text(20000);
        for (int mode = 0; mode <= 2; mode++) {
            // empty input: runSync writes a complete empty stream, and each runSync a new stream
            Collector c = new Collector();
            ZlibStream z = component(mode, c);
            z.runSync();
            assertEquals(0, jdkRead(mode, c.encoded.toByteArray()).length);
            c.encoded.reset();
            z.pending = in;
            z.runSync();
            assertArrayEquals(in, jdkRead(mode, c.encoded.toByteArray()));
            // decompressing an empty input gives nothing
            assertEquals(0, process(mode, new byte[0], 1).length);
        }
        byte[] gz = jdkGzip(in);
        // process has no end-of-input signal: a truncated stream gives the part decoded so far
        byte[] part = process(2, Arrays.copyOf(gz, gz.length / 2), 100);
        assertTrue(part.length > 0 && part.length < in.length);
        assertArrayEquals(Arrays.copyOf(in, part.length), part);
        // and the trailer is not checked: a bad CRC-32 or Adler-32 still gives the data
        byte[] badCrc = gz.clone();
        badCrc[gz.length - 8] ^= 1;
        assertArrayEquals(in, process(2, badCrc, 4096));
        byte[] zlib = jdkDeflate(in, 6, 0, false);
        zlib[zlib.length - 1] ^= 1;
        assertArrayEquals(in, process(1, zlib, 4096));
        // the gzip header parser reads from the start it is given
        FrameParser2 header = new FrameParser2();
        header.update(new byte[] { 9, 9, 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 3 }, 2, 10);
        assertEquals(0, header.flags);
        assertEquals(0, header.pending);
        // corrupt deflate data: block type 3 does not exist
        assertEquals(101, code(() -> process(0, new byte[] { 7, 0, 0 }, 3)));
    }

    // ---- the stream classes ----

    @Test
    public void outputStreamsWriteRawGzipAndZlib() throws Exception {
        byte[] in = text(30000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncodingOutputStream raw = new EncodingOutputStream(out);
        raw.write(in, 0, 10000);
        raw.flush();
        // flush is a sync flush: all written so far decodes, and the stream goes on
        Inflater inf = new Inflater(true);
        inf.setInput(out.toByteArray());
        byte[] head = new byte[10000];
        assertEquals(10000, inf.inflate(head));
        assertArrayEquals(Arrays.copyOf(in, 10000), head);
        raw.write(in, 10000, in.length - 10000);
        raw.close();
        assertArrayEquals(in, jdkInflateRaw(out.toByteArray()));

        out.reset();
        GzipOutputStream gz = new GzipOutputStream(out);
        gz.fileName = "data.txt";
        gz.comment = "note";
        gz.modTime = 0x12345678L;
        gz.write(in);
        gz.close();
        byte[] g = out.toByteArray();
        // RFC 1952: magic, CM 8, FLG FNAME|FCOMMENT, MTIME little-endian, XFL, OS, then the name first
        assertArrayEquals(new byte[] { 0x1f, (byte) 0x8b, 8, 8 | 16, 0x78, 0x56, 0x34, 0x12, 0, (byte) 255 },
                Arrays.copyOf(g, 10));
        assertEquals("data.txt\0note\0", new String(g, 10, 14, StandardCharsets.US_ASCII));
        assertArrayEquals(in, readAll(new GZIPInputStream(new ByteArrayInputStream(g))));
        CRC32 crc = new CRC32();
        crc.update(in);
        assertEquals(crc.getValue(), Base64Utils.unpackLongFromEnd(g, g.length - 8, 4));
        assertEquals(in.length, Base64Utils.unpackLongFromEnd(g, g.length - 4, 4));

        out.reset();
        ZlibOutputStream z = new ZlibOutputStream(out);
        z.write(in);
        z.close();
        byte[] zb = out.toByteArray();
        assertEquals(0x78, zb[0] & 0xff);
        assertEquals(0x9c, zb[1] & 0xff);
        Adler32 adler = new Adler32();
        adler.update(in);
        assertEquals(adler.getValue(), Base64Utils.unpackLong(zb, zb.length - 4, 4));
        assertArrayEquals(in, readAll(new InflaterInputStream(new ByteArrayInputStream(zb))));
    }

    @Test
    public void outputStreamRules() throws Exception {
        // empty input gives complete empty streams
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EncodingOutputStream(out).close();
        assertEquals(0, jdkInflateRaw(out.toByteArray()).length);
        out.reset();
        new GzipOutputStream(out).close();
        assertEquals(0, readAll(new GZIPInputStream(new ByteArrayInputStream(out.toByteArray()))).length);
        out.reset();
        ZlibOutputStream z = new ZlibOutputStream(out);
        z.close();
        assertEquals(0, readAll(new InflaterInputStream(new ByteArrayInputStream(out.toByteArray()))).length);
        // a closed stream takes no more data and no flush; a second close does nothing
        z.close();
        fails(IOException.class, () -> {
            z.write(1);
            return null;
        });
        fails(IOException.class, () -> {
            z.flush();
            return null;
        });
        fails(ArrayIndexOutOfBoundsException.class, () -> {
            new EncodingOutputStream(out).write(new byte[4], 2, 3);
            return null;
        });
    }

    @Test
    public void inputStreamsReadGzipAndRawDeflate() throws Exception {
        byte[] in = text(60000);
        StreamInput gz = new StreamInput(new ByteArrayInputStream(gzipBody(jdkGzip(in))));
        assertArrayEquals(in, readAll(gz));
        gz.close();
        TransformInputStream raw = new TransformInputStream(
                new ByteArrayInputStream(jdkDeflate(in, 9, 0, true)));
        assertArrayEquals(in, readAll(raw));
        assertEquals(-1, raw.read());
        raw.close();
        // readAllBytes asks for 0 bytes once its 8 KiB buffer is full
        assertArrayEquals(in, new TransformInputStream(new ByteArrayInputStream(jdkDeflate(in, 9, 0, true))).readAllBytes());
        assertArrayEquals(in, new StreamInput(new ByteArrayInputStream(gzipBody(jdkGzip(in)))).readAllBytes());
    }

    @Test
    public void inputStreamErrors() throws Exception {
        byte[] in = text(5000);
        byte[] body = gzipBody(jdkGzip(in));
        // bad CRC-32: the data reads, close checks the trailer
        byte[] bad = body.clone();
        bad[bad.length - 8] ^= 1;
        StreamInput s1 = new StreamInput(new ByteArrayInputStream(bad));
        assertArrayEquals(in, readAll(s1));
        assertEquals(127, code(() -> {
            s1.close();
            return null;
        }));
        // truncated trailer
        StreamInput s2 = new StreamInput(new ByteArrayInputStream(Arrays.copyOf(body, body.length - 3)));
        assertArrayEquals(in, readAll(s2));
        assertEquals(127, code(() -> {
            s2.close();
            return null;
        }));
        // truncated deflate data, and an empty input
        assertEquals(127, code(() -> readAll(new StreamInput(
                new ByteArrayInputStream(Arrays.copyOf(body, body.length / 2))))));
        assertEquals(127, code(() -> readAll(new TransformInputStream(new ByteArrayInputStream(new byte[0])))));
        // a stored block whose length check does not match
        assertEquals(101, code(() -> readAll(new TransformInputStream(
                new ByteArrayInputStream(new byte[] { 1, 5, 0, 5, 0, 1, 2, 3, 4, 5 })))));
    }

    // ---- HTTP content decoding ----

    /** The state GzipCodec.init builds for an accepted name; gzipHeader picks the gzip-header path. */
    static GzipCodec codec(boolean jdkInflater, boolean gzipHeader, boolean zlibHeader) {
        GzipCodec c = new GzipCodec();
        c.setCompressing(jdkInflater);
        c.chunk = new byte[65536];
        c.outBuffer = new ByteBuilder(65536);
        if (jdkInflater)
            c.deflater = new InflaterWrapper();
        else
            c.inflater = new InflaterEngine();
        c.inBuffer = gzipHeader ? new ByteBuilder() : null;
        c.pending = zlibHeader ? new ByteBuilder() : null;
        c.mode = "";
        return c;
    }

    static byte[] decode(GzipCodec c, byte[] data, int piece) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += piece) {
            if (c.decompressChunk(data, i, Math.min(piece, data.length - i)))
                out.write(c.outBuffer.toByteArray());
        }
        return out.toByteArray();
    }

    @Test
    public void gzipCodecNamesAreHidden() {
        // init compares the coding name with hidden literals, so "gzip" and "deflate" are not
        // accepted: no engine and no buffers are made, and decoding then has nothing to work with.
        for (String name : new String[] { "gzip", "deflate" }) {
            GzipCodec c = new GzipCodec();
            c.init(name);
            assertNull(c.mode);
            assertNull(c.deflater);
            assertNull(c.outBuffer);
            fails(NullPointerException.class, () -> c.decompressChunk(new byte[] { 1, 2 }, 0, 2));
        }
    }

    @Test
    public void gzipCodecDecodesOnBothPaths() throws Exception {
        byte[] in = text(200000);
        byte[] gz = jdkGzip(in);
        byte[] zlib = jdkDeflate(in, 6, 0, false);
        byte[] raw = jdkDeflate(in, 1, 0, true);
        for (boolean jdk : new boolean[] { true, false }) {
            assertArrayEquals(in, decode(codec(jdk, true, false), gz, 5));
            assertArrayEquals(in, decode(codec(jdk, false, true), zlib, 1000));
            assertArrayEquals(in, decode(codec(jdk, false, false), raw, 70000));
        }
    }

    @Test
    public void gzipCodecRulesAndErrors() throws Exception {
        byte[] in = text(3000);
        byte[] deflated = jdkDeflate(in, 6, 0, true);
        // a header with FEXTRA (length 200), FNAME and FCOMMENT, and the library's own gzip output
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(new byte[] { 0x1f, (byte) 0x8b, 8, 4 | 8 | 16, 0, 0, 0, 0, 0, 3, (byte) 200, 0 });
        h.write(new byte[200]);
        h.write("name\0comment\0".getBytes(StandardCharsets.US_ASCII));
        h.write(deflated);
        ByteArrayOutputStream own = new ByteArrayOutputStream();
        GzipOutputStream g = new GzipOutputStream(own);
        g.fileName = "x";
        g.comment = "y";
        g.write(in);
        g.close();
        for (boolean jdk : new boolean[] { true, false }) {
            assertArrayEquals(in, decode(codec(jdk, true, false), h.toByteArray(), 7));
            assertArrayEquals(in, decode(codec(jdk, true, false), own.toByteArray(), 4096));
            // a header cut short waits for more data; an empty chunk gives nothing
            GzipCodec c = codec(jdk, true, false);
            assertFalse(c.decompressChunk(h.toByteArray(), 0, 100));
            assertTrue(codec(jdk, false, false).decompressChunk(new byte[0], 0, 0));
            // bad magic, and a reserved flag bit
            assertEquals(102, code(() -> codec(jdk, true, false).decompressChunk(new byte[] { 0x1f, (byte) 0x8c, 8 }, 0, 3)));
            byte[] reserved = { 0x1f, (byte) 0x8b, 8, 0x20, 0, 0, 0, 0, 0, 3 };
            assertEquals(102, code(() -> codec(jdk, true, false).decompressChunk(reserved, 0, reserved.length)));
        }
        // corrupt deflate data: the JDK path swallows the error and gives nothing; the library's
        // own inflater reports it
        byte[] corrupt = { 7, 0, 0, 0 };
        assertEquals(0, decode(codec(true, false, false), corrupt, 4).length);
        assertEquals(101, code(() -> decode(codec(false, false, false), corrupt, 4)));
    }

    // ---- the library's own coders ----

    @Test
    public void ownCodersRoundTripHardCases() throws Exception {
        // Huffman code lengths over 15 bits must be limited: Fibonacci frequencies, shuffled
        ByteArrayOutputStream fib = new ByteArrayOutputStream();
        for (int s = 0, a = 1, b = 1; s < 22; s++, b = a + b, a = b - a)
            for (int k = 0; k < a; k++)
                fib.write('A' + s);
        byte[] skewed = fib.toByteArray();
        Random r = new Random(3);
        for (int i = skewed.length - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            byte t = skewed[i];
            skewed[i] = skewed[j];
            skewed[j] = t;
        }
        // LZ77 past the 32 KiB window and the 64 KiB buffer: a random block repeated
        byte[] block = new byte[1500];
        r.nextBytes(block);
        byte[] repeated = new byte[150000];
        for (int i = 0; i < repeated.length; i++)
            repeated[i] = block[i % block.length];
        byte[] random = new byte[40000];
        r.nextBytes(random);
        byte[][] inputs = { skewed, repeated, random, new byte[300], { 42 }, text(70000) };
        for (byte[] in : inputs) {
            for (int level : new int[] { 0, 9 }) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                EncodingOutputStream e = new EncodingOutputStream(out);
                ((HashChainMatcher) e.encoder.engine).setLevel(level);
                e.write(in);
                e.close();
                byte[] c = out.toByteArray();
                assertArrayEquals(in, jdkInflateRaw(c));
                // and the library's inflater reads its own output, one byte at a time
                assertArrayEquals(in, inflateBytewise(c));
                if (in == repeated && level == 9)
                    assertTrue(c.length < 6000);
            }
        }
        // the decoder on every block type java.util.zip writes: stored, fixed and dynamic
        byte[] t = text(20000);
        for (int strategy = 0; strategy <= 2; strategy++)
            for (int level : new int[] { 0, 1, 9 })
                assertArrayEquals(t, inflateBytewise(jdkDeflate(t, level, strategy, true)));
        assertArrayEquals("x".getBytes(), inflateBytewise(jdkDeflate("x".getBytes(), 6, 0, true)));
    }

    @Test
    public void dynamicHeaderErrors() {
        // 19 code length codes, all of length 1: an over-subscribed code
        BitBuffer b = new BitBuffer();
        b.writeBits(1, 1);
        b.writeBits(2, 2);
        b.writeBits(0, 5);
        b.writeBits(0, 5);
        b.writeBits(15, 4);
        for (int i = 0; i < 19; i++)
            b.writeBits(1, 3);
        b.flushBits();
        byte[] over = new byte[64];
        byte[] oversubscribed = Arrays.copyOf(over, b.readBytes(over, 0, over.length));
        assertEquals(101, code(() -> process(0, oversubscribed, 64)));
        // code lengths for 16 and 0 only, and a "repeat previous" (16) before any length
        b = new BitBuffer();
        b.writeBits(1, 1);
        b.writeBits(2, 2);
        b.writeBits(0, 5);
        b.writeBits(0, 5);
        b.writeBits(0, 4);
        b.writeBits(1, 3); // 16
        b.writeBits(0, 3); // 17
        b.writeBits(0, 3); // 18
        b.writeBits(1, 3); // 0
        b.writeBits(1, 1); // symbol 16
        b.writeBits(0, 2);
        b.writeBits(0, 16);
        b.flushBits();
        byte[] buf = new byte[64];
        byte[] repeatFirst = Arrays.copyOf(buf, b.readBytes(buf, 0, buf.length));
        assertEquals(101, code(() -> process(0, repeatFirst, 64)));
    }

    @Test
    public void hpackTreeDecodesRfc7541Example() {
        // HuffmanTreeBuilder is HPACK's decode tree (RFC 7541 C.4.1), not part of deflate
        byte[] encoded = java.util.HexFormat.of().parseHex("f1e3c2e5f23a6ba0ab90f4ff");
        TreeNode root = new HuffmanTreeBuilder().root;
        TreeNode node = root;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encoded.length * 8; i++) {
            node = ((encoded[i / 8] >> (7 - i % 8)) & 1) == 1 ? node.right : node.left;
            if (node.left == null && node.right == null) {
                sb.append(node.symbol);
                node = root;
            }
        }
        assertEquals("www.example.com", sb.toString());
    }
}

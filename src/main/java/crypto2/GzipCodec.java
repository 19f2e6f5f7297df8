/*
 * Turns compressed input chunks into plain bytes, and can also gzip a whole stream. init, chosen
 * by mode name, creates either inBuffer, to collect input until a full gzip header is parsed and
 * skipped, or pending, to drop a leading two-byte zlib header. decompressChunk passes the
 * remaining bytes to the decompressor selected by compressing and gathers all output in outBuffer,
 * using chunk as scratch space. reset drops the per-stream state, so init runs again before the
 * next stream. compressToStream stands apart: it gzips a header and a stream into memory and keeps
 * the result in output.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.io.InputStream;

public class GzipCodec {

    /**
     * Decides which decompressor init creates: true makes an InflaterWrapper in deflater, false
     * makes an InflaterEngine in inflater.
     */
    public boolean compressing = true;

    // decompressor used when compressing is false
    public InflaterEngine inflater = null;

    // decompressor used when compressing is true
    public InflaterWrapper deflater = null;
    /**
     * Holds raw input until the gzip header is complete; null once the header is consumed or when
     * the mode needs no header parsing.
     */
    public ByteBuilder inBuffer = null;
    /**
     * Holds only the output of the latest decompressChunk call, because each call clears it first.
     */
    public ByteBuilder outBuffer = null;
    /**
     * 64 KiB scratch area that every decompressor call writes into and that is reused across
     * calls.
     */
    public byte[] chunk = null;
    public String mode = null;
    public boolean ready = false;

    // buffers the first bytes of a stream that may start with a zlib header
    public ByteBuilder pending = null;

    public GzipCodec() {
    }

    /**
     * Drops both decompressors, the header buffers and output, and empties outBuffer while keeping
     * the scratch array. decompressChunk needs a new init afterwards. ready is left as it was.
     */
    public void reset() {
        if (Integer.parseInt("0") != 0) {
        } else
            inflater = null;
        deflater = null;
        inBuffer = null;
        if (outBuffer != null) {
            outBuffer.reset();
        }

        if (Integer.parseInt("0") != 0) {
        } else
            mode = null;
        output = null;

        pending = null;
    }

    public boolean isCompressing() {
        return compressing;
    }

    public void setCompressing(boolean flag) {
        compressing = flag;
    }

    /**
     * 配置压缩类型。
     */
    public void init(String cm) {
        // A mode name matching neither option changes nothing, so earlier decompressors and
        // buffers stay in place.
        if (cm.equals(StringDecoder.decode("vhzd", 1681)) || cm.equals(StringDecoder.decode("gacjf|l", 3))) {
            inBuffer = (cm.equals(StringDecoder.decode("b|nx", 5))) ? new ByteBuilder() : null;

            pending = (cm.equals(StringDecoder.decode("-/- ,:*", 585))) ? new ByteBuilder() : null;

            // The scratch and output buffers survive reset and repeated init calls, so each is
            // allocated once.
            if (this.chunk == null) {
                this.chunk = new byte[65536];
            }
            if (this.outBuffer == null) {
                this.outBuffer = new ByteBuilder(65536);
            } else {
                this.outBuffer.reset();
            }

            // compressing must be set before init, since it fixes which decompressor
            // decompressChunk will find.
            if (compressing) {
                this.deflater = new InflaterWrapper();
            } else {
                this.inflater = new InflaterEngine();
            }
            this.mode = cm;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    /**
     * Decompresses a chunk of data
     *
     * @param chunk the chunk
     */
    public boolean decompressChunk(byte[] chunk, int offset, int length) {

        // try to finish the Gzip header
        if (inBuffer != null) {
            // Returns false while the header is incomplete, keeping the bytes buffered; the next
            // call re-parses the whole buffer from its start. Once it returns true, outBuffer
            // holds everything inflated from this call's data.
            inBuffer.append(chunk, offset, offset + length);
            byte[] newData = inBuffer.toByteArray();
            int pos = 0;

            // eat and verify header
            if (pos + 3 > newData.length) {
                return false; // wait for more data
            }
            // Fixed gzip start: magic bytes 0x1f 0x8b and method 8 (deflate), written here as
            // signed Java bytes.
            if ((newData[pos++] != 31) || (newData[pos++] != -117) ||
                    (newData[pos++] != 8)) {
                throw new ProtocolException(102, StringDecoder.decodeWithKey(10, "^ci-IUYA2{qtrrj9sh<tpiamkg*"));
            }

            // make sure there are more bytes
            if (pos + 7 > newData.length) {
                return false; // wait for more data
            }

            // read flags
            byte flags = newData[pos++];
            // validate flags
            if ((flags & 224) != 0) {
                throw new ProtocolException(102, StringDecoder.decodeWithKey(6, "Rom)MQE].gupvvf5\u007fd8ptm}qw{."));
            }
            // skip the remaining fixed header fields
            pos = Codec.sum(pos, 4, 1, 1);

            // skip optional extra fields
            if ((flags & 4) != 0) {
                if (pos + 2 > newData.length) {
                    return false; // wait for more data
                }

                byte lowByte = newData[pos++];
                if (lowByte == -1) {
                    throw new ProtocolException(102, StringDecoder.decodeWithKey(182, "B\u007f}9]AUM>w% &&6e/4h $=-!'+~"));
                }
                byte low = (byte) (lowByte & 255);
                byte highByte = newData[pos++];
                if (highByte == -1) {
                    throw new ProtocolException(102, StringDecoder.decodeWithKey(3245, "Yfj0VHZD5~ry}\u007fi<tm?)/4\"(,\"i"));
                }
                byte high = (byte) (highByte & 255);
                // Little-endian length of the extra field: low 0x10 and high 0x01 give 16 + 256 =
                // 272 bytes to skip.
                int extraLength = (low & 255) + ((high & 255) << 8);

                if (pos + extraLength > newData.length) {
                    return false; // wait for more data
                }
                for (int i = 0; i < extraLength; i++) {
                    pos++;
                }
            }
            if ((flags & 8) != 0) { // skip filename
                // Skips a zero-terminated field; if the scan runs off the buffered bytes, the call
                // waits for more input.
                while ((pos < newData.length) && (newData[pos++] != 0)) {
                }

                if (pos >= newData.length) {
                    return false; // wait for more data
                }
            }
            if ((flags & 16) != 0) { // skip comment
                while ((pos < newData.length) && (newData[pos++] != 0)) {
                }

                if (pos >= newData.length) {
                    return false; // wait for more data
                }
            }

            // skip the header CRC-16 if present
            if ((flags & 2) != 0) {
                if (pos + 2 > newData.length) {
                    return false; // wait for more data
                }
                // 2 un-checked bytes
                pos = pos + 2;
            }

            // get data
            chunk = Base64Utils.sliceBytes(newData, pos, newData.length - pos);
            offset = 0;
            length = chunk.length;
            inBuffer = null;

            pending = null;
        }

        // strip a two-byte zlib header if the buffered data starts with one
        if (pending != null) {
            pending.append(chunk, offset, offset + length);
            if (pending.count < 2) {
                return false; // wait for more data
            }
            // Zlib check: the first byte is 0x78, and the second is one of the standard flag
            // values 0x01, 0x5e, 0x9c or 0xda. Only then are two bytes dropped; otherwise all
            // buffered bytes pass through as raw deflate data.
            int maxWinBits = pending.byteAt(0) & 255;
            int bzlibFlags = pending.byteAt(1) & 255;

            if (maxWinBits == 0x78 &&
                    (bzlibFlags == 1 || bzlibFlags == 94 ||
                            bzlibFlags == 156 || bzlibFlags == 218)) {
                chunk = pending.copyFrom(2);
            } else {
                chunk = pending.toByteArray();
            }
            offset = 0;
            length = chunk.length;
            pending = null;
        }

        // clear the output buffer
        outBuffer.clear();

        // The deflater loop repeats while the stream is unfinished, deflater.lastCount is nonzero
        // and input remains. The inflater loop repeats while the stream is unfinished and either
        // input remains or the last call filled all 64 KiB of scratch, since more output may then
        // be waiting.
        if (compressing) {
            deflater.inflater.setInput(chunk, offset, length);
            do {
                int count = deflater.inflate(this.chunk, 0, this.chunk.length);
                outBuffer.append(this.chunk, 0, count);
            } while ((!deflater.inflater.finished() && deflater.lastCount != 0 ? deflater.inflater.getRemaining() : 0) > 0);
        } else {
            inflater.setInput(chunk, offset, length);
            int stop;
            do {

                stop = inflater.inflate(this.chunk, 0, this.chunk.length);
                outBuffer.append(this.chunk, 0, stop);
            } while (!inflater.finished() && (inflater.getRemaining() > 0 || stop == this.chunk.length));
        }
        return true;
    }

    // gzip-compressed result of compressToStream
    public InputStream output = null;

    /**
     * Gzips the header followed by all of inputStream into memory, and returns the result as a new
     * stream that is also stored in output. A null or empty header and a null stream are skipped.
     * The input stream is read to its end but not closed.
     */
    public InputStream compressToStream(final byte[] header, final InputStream inputStream) throws java.io.IOException {

        if (Integer.parseInt("0") != 0) {
        } else
            output = null;

        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bos);

        if (header != null && header.length > 0) {
            gzip.write(header, 0, header.length);
        }

        if (inputStream != null) {
            //Read InputStream
            byte[] buf = new byte[4096];
            int len;
            // Stops at the first read that returns 0 or -1.
            while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                gzip.write(buf, 0, len);
            }
        }

        // finish writes the gzip trailer before the bytes are taken from bos.
        gzip.finish();
        if (Integer.parseInt("0") != 0) {
        } else
            gzip.close();

        output = new java.io.ByteArrayInputStream(bos.toByteArray());
        return output;
    }
}

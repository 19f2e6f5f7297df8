/*
 * Writes a gzip member. writeHeader emits the fixed header and the optional name and comment,
 * write passes data to the superclass while keeping a checksum in crc and a count of input bytes,
 * and finish appends both as the trailer. The flags byte and the optional fields are chosen by the
 * same non-empty tests, so they stay in step.
 */
package crypto2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class GzipOutputStream extends EncodingOutputStream {

    /**
     * 0x1f and -0x75 (0x8b as an unsigned byte) are the two gzip identification bytes.
     */
    public static byte[] MAGIC = {0x1f, -0x75};

    public long modTime = 0L;
    public String fileName = "";
    public String comment = "";
    public String encoding = "";
    public long bytesWritten;
    public Crc32 crc = new Crc32();

    public GzipOutputStream(OutputStream o) {
        sink = new BufferedOutput(o);
        encoder = new Deflater(sink);
        headerWritten = false;
        bytesWritten = 0;
        encoding = "";
    }

    /*
     * Writes the gzip member header.
     */
    @Override
    public void writeHeader() throws IOException {
        sink.writeBytes(MAGIC, 0, 2);
        // Compression method 8 is deflate.
        sink.writeByte(8);

        int flags = 0;

        if (fileName.length() > 0) {
            // Flag 8 announces the zero-terminated file name and flag 16 the comment written
            // further down.
            flags += 8;
        }

        if (comment.length() > 0) {
            flags += 16;
        }

        sink.writeByte(flags);

        // A zero modTime is replaced by the current time in seconds since the epoch and kept in
        // the field.
        if (modTime == 0) {
            modTime = new Date().getTime() / 1000;
        }
        writeByte((int) modTime);
        // Extra flags 0, then operating system 255.
        sink.writeByte(0);
        sink.writeByte(255);

        if (fileName.length() > 0) {
            byte[] fileNameBytes = null;
            // An empty encoding uses the platform default charset; otherwise the named charset
            // converts the text.
            if (Base64Utils.isEmptyString(encoding)) {
                fileNameBytes = fileName.getBytes();
            } else {
                fileNameBytes = Base64Utils.getBytesCharset(fileName, encoding);
            }
            sink.writeBytes(fileNameBytes, 0, fileNameBytes.length);
            sink.writeByte(0);
        }

        if (comment.length() > 0) {
            byte[] commentBytes = null;
            if (Base64Utils.isEmptyString(encoding)) {
                commentBytes = comment.getBytes();
            } else {
                commentBytes = Base64Utils.getBytesCharset(comment, encoding);
            }
            sink.writeBytes(commentBytes, 0, commentBytes.length);
            sink.writeByte(0);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        crc.update(b, off, len);
        bytesWritten += len;
    }

    @Override
    public void finish() throws IOException {
        writeByte((int) (crc.getValue() & 0xffffffffL));
        // The length is stored modulo 2^32, so 5368709120 input bytes are recorded as 1073741824.
        long total = bytesWritten & 0xffffffffL;

        writeByte((int) total);
    }

}

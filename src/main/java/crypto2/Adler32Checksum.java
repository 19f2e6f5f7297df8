package crypto2;

import java.util.zip.Adler32;

/**
 * The Adler-32 checksum of zlib (RFC 1950).
 */
public class Adler32Checksum implements Checksum {
    public Adler32 adler = new Adler32();

    public void update(byte[] data, int offset, int length) {
        adler.update(data, offset, length);
    }

    public long getValue() {
        return adler.getValue();
    }

    /** The checksum as the 4 bytes of the zlib trailer, most significant first. */
    public byte[] getValueBytes() {
        return Base64Utils.intToBytes((int) adler.getValue());
    }
}

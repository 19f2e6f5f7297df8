package crypto2;

import java.util.zip.CRC32;

/**
 * The CRC-32 checksum of gzip (RFC 1952).
 */
public class Crc32 implements Checksum {
    public CRC32 crc = new CRC32();

    public void update(byte[] data, int offset, int length) {
        crc.update(data, offset, length);
    }

    public long getValue() {
        return crc.getValue();
    }
}

/*
 * Derives a byte string of a requested length by hashing a fixed 64-byte block followed by a
 * buffer built from the key and the personalization string. Each pass can rehash its result
 * several times, appends it to the output, and adds that result plus one to every 64-byte block of
 * the buffer, so the next pass hashes different input. The two public entry points differ only in
 * the byte that fills the fixed block.
 */
package crypto2;

import app.StringDecoder;

public class KeyDeriver {
    public String algorithm;
    public String personalization;
    /**
     * An empty array means no key bytes go into the hashed buffer.
     */
    public byte[] key;

    public KeyDeriver() {
        algorithm = StringDecoder.decode("", 56);
        personalization = "";
        key = new byte[0];
    }

    /**
     * The fixed block is 64 bytes of 0x01; deriveWithTwos uses 0x02, so the same key and
     * personalization give different outputs from the two methods.
     */
    public byte[] deriveWithOnes(int rounds, int len) throws Exception {
        byte[] data = new byte[64];
        for (int n = 0; n < data.length; ++n)
            data[n] = 0x01;

        return derive(rounds, data, len);
    }

    public byte[] deriveWithTwos(int rounds, int len) throws Exception {
        byte[] data = new byte[64];
        for (int n = 0; n < data.length; ++n)
            data[n] = 0x02;

        return derive(rounds, data, len);
    }

    public final byte[] derive(int rounds, byte[] data, int len) throws Exception {
        BufferedTransform transform = CryptoUtil.getCipher(algorithm);

        // Number of output bytes expected per pass; it is used only to count passes.
        int cspn = transform.offset / 8;
        byte[] keyBytes2;
        if (key != null && key.length != 0) {
            // Repeats the key cyclically up to a multiple of 64 bytes; a 10-byte key gives 64
            // bytes, and a 70-byte key gives 128.
            keyBytes2 = new byte[(int)(Math.ceil(key.length / (double)64) * 64)];
            for (int n = 0; n < keyBytes2.length; ++n)
                keyBytes2[n] = key[n % key.length];
        } else
            keyBytes2 = Defaults.EMPTY;

        byte[] personBytes;
        if (personalization.length() == 0)
            personBytes = Defaults.EMPTY;
        else {
            // Two bytes per character plus two trailing bytes, all zero beyond the encoded text;
            // for example, "ab" gives a 6-byte buffer.
            byte[] buffer = new byte[(personalization.length() + 1) * 2];
            byte[] encoded = personalization.getBytes(StringDecoder.decode("", -31));
            System.arraycopy(encoded, 0, buffer, 0, encoded.length);
            personBytes = buffer;
        }

        byte[] paddedPersonBytes;
        if (personBytes != null && personBytes.length != 0) {
            byte[] padded = new byte[(int)(Math.ceil(personBytes.length / (double)64) * 64)];
            for (int n = 0; n < padded.length; ++n)
                padded[n] = personBytes[n % personBytes.length];

            paddedPersonBytes = padded;
        } else
            paddedPersonBytes = Defaults.EMPTY;

        ByteBuilder bb2 = new ByteBuilder();
        bb2.append(keyBytes2);
        bb2.append(paddedPersonBytes);

        byte[] extdata = bb2.toByteArray();

        // Passes needed to reach len; with len 100 and cspn 64 this is 2, and len 0 runs no pass.
        int rx = (int)Math.ceil(len / (double)cspn);
        byte[] output = Defaults.EMPTY;

        int n;
        for (n = 0; n < rx; ++n) {
            transform.reset();
            transform.update(data, 0, data.length, data, 0);
            transform.doFinal(extdata, 0, extdata.length);

            // This local key shadows the field and holds one pass's hash output.
            byte[] key = CryptoUtil.getKeyData(transform);

            int blockSize;
            // Runs rounds − 1 extra hashes over the previous result; rounds of 1 or less leaves
            // the single first hash.
            for (blockSize = 1; blockSize < rounds; ++blockSize) {
                transform.reset();
                key = transform.processAll(key);
            }

            // Expands the pass output cyclically to the 64-byte width of one buffer block.
            byte[] iv = new byte[64];
            for (blockSize = 0; blockSize < iv.length; ++blockSize)
                iv[blockSize] = key[blockSize % key.length];

            // add iv + 1 to every 64-byte block of extdata, big-endian with carry
            byte nextCarry;
            for (blockSize = 0; blockSize < extdata.length / 64; ++blockSize) {
                nextCarry = 1;
                for (int c = 63; c >= 0; --c) {
                    int o2;
                    int off2 = blockSize * 64 + c;
                    // The sum is at most 255 + 255 + 1 = 511, so the carry is 0 or 1; for example
                    // 0xFF + 0x00 + 1 stores 0x00 and carries 1. The carry out of byte 0 is
                    // dropped.
                    o2 = (extdata[off2] & 0xFF) + (iv[c] & 0xFF) + nextCarry;
                    extdata[off2] = (byte)o2;
                    nextCarry = (byte)(o2 >> 8);
                }
            }

            // Output grows by one hash result per pass.
            byte[] resultBytes2 = Base64Utils.copyBytes(output);
            byte[] result2 = new byte[resultBytes2.length + key.length];
            System.arraycopy(resultBytes2, 0, result2, 0, resultBytes2.length);
            System.arraycopy(key, 0, result2, resultBytes2.length, key.length);
            output = result2;
        }

        ByteBuilder resultBuilder = new ByteBuilder();
        resultBuilder.append(output);
        // Cuts the concatenated pass outputs down to exactly len bytes.
        return resultBuilder.subArray(0, len);
    }
}

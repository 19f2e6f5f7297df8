/*
 * Derives a byte string of dataLength bits from key and salt by repeated MAC computation.
 * deriveKey picks a MAC by seedName and splits the output into blocks of the MAC's size. Each
 * block starts from salt followed by a 4-byte block number, and iterations rounds of keyed MAC are
 * run, with each result XORed into the block. The blocks are joined, cut to the requested length
 * and stored in output, which is also returned. Callers set key, salt, iterations and dataLength
 * before calling.
 */
package crypto2;

import app.StringDecoder;

public class KeystreamGenerator {
    /**
     * Shared zero-length array used in place of a null key or salt.
     */
    public static byte[] EMPTY = new byte[0];
    /**
     * Name passed to CryptoUtil.getMac to choose the MAC.
     */
    public String seedName;
    public byte[] key;
    public byte[] salt;
    public int iterations;
    /**
     * Requested output size in bits; deriveKey divides it by 8 and drops any remainder.
     */
    public int dataLength;
    public byte[] output;

    public KeystreamGenerator() {
        seedName =
                StringDecoder.decodeString("",
                        561
                );
        key = new byte[0];
        salt = new byte[0];
    }

    public byte[] deriveKey()
            throws FormatException {
        int phase;
        KeyedParameters mac;
        KeystreamGenerator self;
        if (Integer.parseInt("0") != 0) {
            phase = 13;
            mac = null;
            self = null;
        } else {
            // Every parseInt("0") test here is false, so the path that runs is the one that looks
            // up the MAC, reads key and salt, and computes the sizes.
            mac = CryptoUtil.getMac(seedName);
            phase = 3;
            self = this;
        }
        byte[] keyBytes;
        byte[] saltBytes;
        if (phase != 0) {
            keyBytes = self.key;
            saltBytes = this.salt;
        } else {
            keyBytes = null;
            saltBytes = null;
        }
        int rounds = this.iterations;
        int bits = this.dataLength;
        int bitsPerByte = 8;
        String marker = "0";
        int phase2;
        int totalBytes;
        if (Integer.parseInt("0") != 0) {
            phase2 = 10;
            totalBytes = 1;
        } else {
            totalBytes = bits / bitsPerByte;
            // bits is reused: once totalBytes is taken from dataLength, it holds the MAC size in
            // bits from CryptoUtil.getRounds, which gives macSize in bytes.
            bits = CryptoUtil.getRounds(mac);
            phase2 = 11;
            marker = "0";
        }
        int macSize;
        if (phase2 != 0) {
            macSize = bits / 8;
            phase2 = 0;
            marker = "0";
        } else {
            phase2 += 5;
            macSize = 1;
        }
        KeystreamGenerator target;
        byte[] result;
        if (Integer.parseInt(marker) != 0) {
            phase2 += 6;
            target = null;
            result = null;
        } else {
            result = new byte[totalBytes];
            phase2 += 3;
            marker = "0";
            target = this;
        }
        double neededIterations;
        int phase3;
        String marker2;
        if (phase2 != 0) {
            target.output = result;
            neededIterations = totalBytes;
            phase3 = 0;
            marker2 = "0";
        } else {
            phase3 = phase2 + 5;
            neededIterations = 1.0;
            marker2 = marker;
        }
        double maxIterations;
        if (Integer.parseInt(marker2) != 0) {
            phase3 += 9;
            maxIterations = 1.0;
        } else {
            maxIterations = Math.pow(2.0, 32.0);
            phase3 += 11;
        }
        int blockSize;
        if (phase3 != 0) {
            maxIterations -= 1.0;
            blockSize = macSize;
        } else {
            blockSize = 1;
        }
        // The output may span at most 2^32 - 1 blocks, matching the 4-byte block number; a longer
        // request throws error 200.
        if (!(neededIterations > maxIterations * blockSize)) {
            if (keyBytes == null) {
                keyBytes = EMPTY;
            }
            if (saltBytes == null) {
                saltBytes = EMPTY;
            }
            int phase4;
            int partCount;
            if (Integer.parseInt("0") != 0) {
                phase4 = 13;
                partCount = 1;
            } else {
                // partCount rounds up: 40 bytes with a 32-byte MAC give one whole block plus one
                // partial, so 2 blocks and a 64-byte combined buffer, of which 40 bytes are kept.
                int whole = totalBytes / macSize;
                int partial;
                if (totalBytes % macSize > 0) {
                    partial = 1;
                } else {
                    partial = 0;
                }
                partCount = whole + partial;
                phase4 = 10;
            }
            byte[] combined = new byte[phase4 != 0 ? partCount * macSize : 1];
            int combinedOffset = 0;
            int partIndex = 0;
            while (partIndex < partCount) {
                // Incremented before use, so block numbers start at 1.
                partIndex++;
                int saltLength = saltBytes.length;
                String marker3 = "0";
                int step;
                byte[] buffer;
                if (Integer.parseInt("0") != 0) {
                    step = 11;
                    buffer = null;
                } else {
                    buffer = new byte[saltLength + 4];
                    step = 14;
                    marker3 = "0";
                }
                // salt followed by the big-endian block number
                if (step != 0) {
                    System.arraycopy(saltBytes, 0, buffer, 0, saltBytes.length);
                    step = 0;
                    marker3 = "0";
                } else {
                    step += 13;
                    buffer = null;
                }
                if (Integer.parseInt(marker3) != 0) {
                    step += 6;
                } else {
                    // The mask ~0xffffff keeps only the top byte, so the shift leaves the highest
                    // byte of the block number.
                    buffer[saltBytes.length + 0] = (byte) ((partIndex & ~0xffffff) >> 24);
                    step += 12;
                    marker3 = "0";
                }
                if (step != 0) {
                    buffer[saltBytes.length + 1] = (byte) ((partIndex & 0xff0000) >> 16);
                    step = 0;
                    marker3 = "0";
                } else {
                    step += 15;
                }
                if (Integer.parseInt(marker3) != 0) {
                    step += 5;
                } else {
                    buffer[saltBytes.length + 2] = (byte) ((partIndex & 0xff00) >> 8);
                    step += 9;
                    marker3 = "0";
                }
                if (step != 0) {
                    buffer[saltBytes.length + 3] = (byte) (partIndex & 0xff);
                    marker3 = "0";
                }
                int macBits;
                int divisor;
                if (Integer.parseInt(marker3) != 0) {
                    macBits = 1;
                    divisor = 0;
                } else {
                    macBits = CryptoUtil.getRounds(mac);
                    divisor = 8;
                }
                // Starts all zero for each block, so after the loop it holds the XOR of every
                // round's output.
                byte[] block = new byte[macBits / divisor];
                // each round chains the previous MAC output and XORs it into the block
                for (int iteration = 0; iteration < rounds; iteration++) {
                    // In each round the MAC is reset and rekeyed with keyBytes before it processes
                    // buffer; buffer is then replaced by CryptoUtil.getKeyData(mac), and its first
                    // block.length bytes are XORed in.
                    mac.reset();
                    String marker4 = "0";
                    int stage;
                    if (Integer.parseInt("0") != 0) {
                        stage = 4;
                    } else {
                        CryptoUtil.applyKey(mac, keyBytes);
                        stage = 11;
                        marker4 = "0";
                    }
                    if (stage != 0) {
                        buffer = mac.doFinal(buffer, 0, buffer.length);
                        marker4 = "0";
                    } else {
                        buffer = null;
                    }
                    if (Integer.parseInt(marker4) == 0) {
                        buffer = CryptoUtil.getKeyData(mac);
                    }
                    for (int i = 0; i < block.length; i++) {
                        block[i] ^= buffer[i];
                    }
                }
                System.arraycopy(block, 0, combined, combinedOffset, block.length);
                // Blocks are laid out macSize bytes apart, the same size as block, since both
                // derive from getRounds(mac).
                combinedOffset += macSize;
            }
            // Only the first totalBytes bytes of the joined blocks reach output.
            System.arraycopy(combined, 0, output, 0, totalBytes);
            return output;
        }
        throw new ProtocolException(200, StringDecoder.decode(-21, ""));
    }
}

/*
 * Derives a key stream of a requested length from the stored key and caller data. setKey replaces
 * the key, and keystream builds a cipher from it. For each block, keystream runs the source bytes
 * and then a block counter through that cipher, and joins the block outputs.
 */
package crypto2;

import app.StringDecoder;

public class KeyStreamCipher {
    public String key = StringDecoder.decode(5, "VNF9");

    public void setKey(String key) throws Exception {
        // A null key is rejected here, so the field keeps its previous value.
        if (key == null) {
            throw new ProtocolException(StringDecoder.decode(493, ";/#%4"));
        }
        this.key = key;
    }

    // Builds the key stream block by block, feeding a 4-byte big-endian counter to the cipher for each block.
    public byte[] keystream(byte[] srcData, int len) throws FormatException {
        if (srcData != null) {
            if (len >= 0) {
                // With len 0 the loop never runs and an empty array is returned.
                byte[] keyStream = new byte[len];
                BufferedTransform cipher = CryptoUtil.getCipher(this.key);
                byte bCounter[] = new byte[4];
                int rounds = CryptoUtil.getRounds(cipher);
                // Example: if getRounds gives 128, blocks are 16 bytes; for len 40 the loop runs
                // at pos 0, 16 and 32, and the last pass copies only 8 bytes.
                int blocksize = rounds / 8;
                int i = 0;
                int pos = 0;
                while (pos < len) {
                    bCounter[0] = (byte) (i >> 24);
                    bCounter[1] = (byte) (i >> 16);
                    bCounter[2] = (byte) (i >> 8);
                    bCounter[3] = (byte) i;
                    byte[] srcEncrypted = new byte[srcData.length];
                    cipher.update(srcData, 0, srcData.length, srcEncrypted, 0);
                    cipher.doFinal(bCounter, 0, 4);
                    byte[] encrypted = CryptoUtil.getKeyData(cipher);
                    // Only the final block can be cut short, so the output is exactly len bytes.
                    if (blocksize <= len - pos) {
                        System.arraycopy(encrypted, 0, keyStream, pos, blocksize);
                    } else {
                        System.arraycopy(encrypted, 0, keyStream, pos, len - pos);
                    }
                    // The cipher is reset after each block so the next pass starts again from
                    // srcData with the next counter.
                    cipher.reset();
                    i++;
                    pos += blocksize;
                }
                return keyStream;
            }
            // Reached only when len is negative.
            throw new IndexOutOfBoundsException(StringDecoder.decode(5, "Dt`}doex-mn~\u007f}g4ws7v|{|hthz )aaV`rrzg#%"));
        }
        throw new ProtocolException(StringDecoder.decode(45, "\u007fimCtww"));
    }
}

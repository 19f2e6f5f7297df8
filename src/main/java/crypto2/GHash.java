package crypto2;

import java.math.BigInteger;

/**
 * Poly1305 one-time authenticator (RFC 8439) of the ChaCha20-Poly1305 mode. table holds r and
 * altTable s, each as four little-endian words (the caller loads and clamps them); update
 * absorbs message bytes, buffering a partial 16-byte block across calls; digest gives the 16-byte
 * tag.
 */
public class GHash {
    static final BigInteger P = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));

    public int[] table = new int[4];
    public int[] altTable = new int[4];
    public byte[] result;
    public BigInteger accumulator = BigInteger.ZERO;
    public byte[] block = new byte[16];
    public int blockLength = 0;

    public void reset() {
        java.util.Arrays.fill(table, 0);
        java.util.Arrays.fill(altTable, 0);
        accumulator = BigInteger.ZERO;
        blockLength = 0;
        result = null;
    }

    /** Loads len (16) bytes at off into words as four little-endian words. */
    public void update(byte[] data, int off, int len, int[] words) {
        for (int i = 0; i < len / 4 && i < words.length; i++) {
            int p = off + 4 * i;
            words[i] = (data[p] & 0xff) | ((data[p + 1] & 0xff) << 8) | ((data[p + 2] & 0xff) << 16) | ((data[p + 3] & 0xff) << 24);
        }
    }

    static BigInteger wordsToNumber(int[] words) {
        byte[] be = new byte[17];
        for (int i = 0; i < 4; i++) {
            for (int b = 0; b < 4; b++) {
                be[16 - (4 * i + b)] = (byte) (words[i] >>> (8 * b));
            }
        }
        return new BigInteger(be);
    }

    static BigInteger blockToNumber(byte[] data, int len) {
        byte[] be = new byte[len + 2];
        be[1] = 1;
        for (int i = 0; i < len; i++) {
            be[len + 1 - i] = data[i];
        }
        return new BigInteger(be);
    }

    void absorb(GHash state, byte[] data, int len) {
        state.accumulator = state.accumulator.add(blockToNumber(data, len))
                .multiply(wordsToNumber(state.table)).mod(P);
    }

    /** Absorbs len bytes at off into the state of target. */
    public void update(byte[] data, int off, int len, GHash target) {
        for (int i = 0; i < len; i++) {
            target.block[target.blockLength++] = data[off + i];
            if (target.blockLength == 16) {
                absorb(target, target.block, 16);
                target.blockLength = 0;
            }
        }
    }

    /** The tag of everything target absorbed: (accumulator + s) mod 2^128, little-endian. */
    public byte[] digest(GHash target) {
        if (target.blockLength > 0) {
            absorb(target, target.block, target.blockLength);
            target.blockLength = 0;
        }
        BigInteger tag = target.accumulator.add(wordsToNumber(target.altTable));
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = tag.shiftRight(8 * i).byteValue();
        }
        return out;
    }
}

package crypto2;

/**
 * Base of the symmetric cipher specs: holds the key material, sizes, mode and padding, and makes
 * the encrypting and decrypting StreamCipher of a subclass.
 * <p>
 * The member names do not say what they hold; the specs and CryptoUtil use them this way:
 * <ul>
 * <li>{@code iv}: the secret key, set by {@link #setIv}; {@code ivSize}: its length in bits;
 * {@code ivSizeRanges}: the allowed key lengths.</li>
 * <li>{@code key}: the initialisation vector, set by {@link #setKey}; {@code blockSize}: its
 * length in bits; {@code blockSizeRanges}: the allowed block sizes.</li>
 * <li>{@code keySize}: the block size in bits; {@code tagSize}: the cipher mode;
 * {@code padding}: the padding scheme.</li>
 * </ul>
 * The factories take the secret key first and the initialisation vector second.
 */
public abstract class AbstractCipherBuilder {
    public IntTriple[] ivSizeRanges;
    public IntTriple[] blockSizeRanges;

    public int blockSize;
    public int keySize;
    public int ivSize;
    public int tagSize = 1;
    public int padding = 1;

    public byte[] key;
    public byte[] iv;

    /** Stores a copy of the initialisation vector. */
    public void setKey(byte[] value) {
        key = value.clone();
    }

    /** Stores a copy of the secret key; its length must be one of ivSizeRanges. */
    public void setIv(byte[] value) throws FormatException {
        setIvSize(value.length * 8);
        iv = value.clone();
    }

    /** Sets the key length in bits; it must be one of ivSizeRanges. */
    public void setIvSize(int bits) throws FormatException {
        if (ivSizeRanges != null && !inRanges(ivSizeRanges, bits)) {
            CryptoUtil.throwRangeError(ivSizeRanges);
        }
        ivSize = bits;
    }

    public static boolean inRanges(IntTriple[] ranges, int bits) {
        for (int i = 0; i < ranges.length; i++) {
            IntTriple range = ranges[i];
            if (bits == range.first
                    || (range.third > 0 && bits > range.first && bits <= range.second
                            && (bits - range.first) % range.third == 0)) {
                return true;
            }
        }
        return false;
    }

    /** Sets a random initialisation vector of blockSize bits. */
    public void generateKey() throws FormatException {
        setKey(CryptoUtil.randomBytes(blockSize / 8));
    }

    /** Sets a random secret key of ivSize bits. */
    public void generateIv() throws FormatException {
        setIv(CryptoUtil.randomBytes(ivSize / 8));
    }

    public abstract StreamCipher createEncryptor(byte[] key, byte[] iv) throws FormatException;

    public abstract StreamCipher createDecryptor(byte[] key, byte[] iv) throws FormatException;

    /** An encryptor on the stored key and vector; missing ones are generated first. */
    public StreamCipher createEncryptor() throws FormatException {
        if (iv == null)
            generateIv();
        if (key == null)
            generateKey();
        return createEncryptor(iv, key);
    }

    /** A decryptor on the stored key and vector. */
    public StreamCipher createDecryptor() throws FormatException {
        return createDecryptor(iv, key);
    }
}

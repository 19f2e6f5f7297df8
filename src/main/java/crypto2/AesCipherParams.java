package crypto2;

public class AesCipherParams extends CipherParams {

    public AesCipherParams() {
        // Keys of 128, 192 or 256 bits; the IV is always 128 bits.
        keySizes = new KeySizeRange[] {new KeySizeRange(128, 256, 64)};
        ivSizes = new KeySizeRange[] {new KeySizeRange(128, 128, 0)};
        keySize = 128;
        blockSize = 128;
        maxKeySize = 256;
        mode = 1;
        padding = 1;
    }

    @Override
    public void generateIv() throws CryptoException {
        // The IV length comes from maxKeySize, so it is 256/8 = 32 bytes, not the 16 of one block.
        setIv(CryptoUtil.randomBytes(maxKeySize / 8));
    }

    @Override
    public void generateKey() throws CryptoException {
        setKey(CryptoUtil.randomBytes(keySize / 8));
    }

    @Override
    public CipherEngine createEncryptor(byte[] key,
                                        byte[] iv) throws CryptoException {
        // mode 7 is handled by a separate cipher that takes no IV
        if (mode == 7) {
            // The second argument is false when encrypting and true when decrypting.
            return new GcmCipher(key, false);
        } else {
            return new AesEncryptor(key, iv, mode, padding, blockSize);
        }
    }

    @Override
    public CipherEngine createDecryptor(byte[] key,
                                        byte[] iv) throws CryptoException {
        if (mode == 7) {
            return new GcmCipher(key, true);
        } else {
            return new AesDecryptor(key, iv, mode, padding, blockSize);
        }
    }
}

/*
 * Configures a cipher with fixed defaults and produces counter-mode stream ciphers only when
 * Defaults.ctrEnabled is set. generateKey and generateIv size their random bytes from blockSize
 * and ivSize.
 */
package crypto2;

import app.StringDecoder;

public class SymmetricCipher extends AbstractCurveAlgorithm {

	public SymmetricCipher() {
		// The lower bound here is 112 unless Defaults.shortKeys is set, in which case it is 8.
		IntTriple[] ranges = { new IntTriple(
                                            ((!Defaults.shortKeys) ? 112 : 8),
                                            2048, 8) };
		ivSizeRanges = ranges;
               
		IntTriple[] n_ranges = { new IntTriple(8, 2048, 8) };
		blockSizeRanges = n_ranges;

		blockSize = 64;
		keySize = 64;
		ivSize = 128;
                          
        padding = 1;
	}
         
	/**
	 * Allocates a buffer of data.length bytes, passes it to cipher.setKey, then XORs every byte of
	 * data with it in place.
	 */
	public static void applyKeystream(byte[] data, Rc4Cipher cipher) {
                byte[] keystream = new byte[data.length];
                cipher.setKey(keystream);

                for (int i = 0; i < data.length; ++i) {
                    data[i] ^= keystream[i];
		}
	}

	/**
	 * Sets a random key of blockSize / 8 bytes.
	 */
	@Override
	public void generateKey() {
		// With the default blockSize of 64, this gives 8 random bytes.
		byte[] number = CryptoUtil.randomBytes(blockSize / 8);
		setKey(number);
	}

    @Override
    public StreamCipher createEncryptor(byte[] keyInput, byte[] ivInput)
			throws FormatException {
                           // Encryption and decryption build the same CtrCipher, because counter
                           // mode applies one keystream in both directions. If ctrEnabled is
                           // unset, this throws FormatException.
                           if (Defaults.ctrEnabled) {
        			return new CtrCipher(keyInput, ivInput, tagSize, padding);
    		} else {
    			throw new FormatException(StringDecoder.decodeString("[I?,d}/ttbaqvwc}}4",41));
                    }
             }
	
    @Override
    public StreamCipher createDecryptor(byte[] keyInput, byte[] ivInput)
			throws FormatException {
                           if (Defaults.ctrEnabled) {
        			return new CtrCipher(keyInput, ivInput, tagSize, padding);
    		} else {
    			throw new FormatException(StringDecoder.decodeString(-98, "L\\4!kp$acwzlijxhj!"));
                    }
             }

	/**
	 * Sets a random IV of ivSize / 8 bytes.
	 */
	@Override
	public void generateIv() throws FormatException {
		// With the default ivSize of 128, this gives 16 random bytes.
		byte[] salt = CryptoUtil.randomBytes(ivSize / 8);
		setIv(salt);
	}

}

/*
 * Adapts a Java Cryptography Architecture provider to the StreamCipher interface. The outer class
 * picks sizes from the algorithm name, generates IVs and keys, and builds inner encryptor and
 * decryptor objects. Each inner object builds a transformation string from the algorithm, a mode
 * name and a padding name. It then creates and sets up its javax.crypto Cipher lazily, on the
 * first update or doFinal call. Data goes straight through Cipher.update and Cipher.doFinal, and
 * the block-level hooks of the base classes throw instead of processing.
 */
package crypto2;

import app.StringDecoder;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher algorithm using a JCE provider.
 */
public class JceCipherSuite extends AbstractCipherBuilder {
	public String provider = null;
	public KeyGenerator keyGenerator = null;
	public String algorithm;
	
	/**
	 * The name is upper-cased before the checks. Names matching neither branch keep the inherited
	 * sizes, and the second branch leaves tagSize and padding unchanged.
	 */
	public JceCipherSuite(String algoName, String provider) {
		this.algorithm = algoName.toUpperCase();
		this.provider = provider;
		
		if (this.algorithm.equals(StringDecoder.decode(-34, ""))) {
			ivSizeRanges = new IntTriple[] { new IntTriple(128, 256, 64) };
			blockSizeRanges = new IntTriple[] { new IntTriple(128, 128, 0) };
			blockSize = 128;
			keySize = 128;
			ivSize = 256;
			tagSize = 1;
			padding = 1;
		} else if (this.algorithm.equals(StringDecoder.decode(693, ""))
				|| this.algorithm.equals(StringDecoder.decode(2601, ""))) {
			// Both names accepted by the second branch are replaced by a single algorithm name.
			// The later KeyGenerator and Cipher lookups use that name.
			this.algorithm = StringDecoder.decode(-23, "");
			ivSizeRanges = new IntTriple[] { new IntTriple(128, 192, 64) };
			ivSize = 128;
			blockSize = 64;
			keySize = 64;
		}
	}
	
	/**
	 * Generate a random IV.
	 * 
	 * @throws FormatException
	 */
	@Override
	public void generateIv() throws FormatException {
		// The generator is created once and reused. A lookup failure, such as an unknown algorithm
		// or provider, is rethrown as a FormatException with the same message.
		if (keyGenerator == null) {
			try {
				if (provider != null) {
					keyGenerator = KeyGenerator.getInstance(algorithm, provider);
				} else {
					keyGenerator = KeyGenerator.getInstance(algorithm);
				}
			} catch (Exception exp) {
				throw new FormatException(exp.getMessage());
			}

			// The generator is sized with ivSize, so its encoded output is used as IV bytes of
			// that bit length.
			keyGenerator.init(ivSize);
		}

		setIv(keyGenerator.generateKey().getEncoded());
	}
	
	/**
	 * Generate a random key.
	 * 
	 * @throws FormatException
	 */
	@Override
	public void generateKey() throws FormatException {
		setKey(RandomSource.generateBytes(blockSize / 8));
	}

	/**
	 * Create a cipher object with this algorithm.
	 * 
	 * @param keyData
	 *            The key for the cipher.
	 * @param iv
	 *            The IV for the cipher.
	 * 
	 * @return The cipher object.
	 */
	@Override
	public StreamCipher createDecryptor(byte[] keyData, byte[] iv) throws FormatException {
		return new JceDecryptor(keyData, iv, tagSize, padding, keySize, algorithm, provider);
	}

	/**
	 * Create a cipher object with this algorithm.
	 * 
	 * @param keyData
	 *            The key for the cipher.
	 * @param iv
	 *            The IV for the cipher.
	 * 
	 * @return The cipher object.
	 */
	@Override
	public StreamCipher createEncryptor(byte[] keyData, byte[] iv) throws FormatException {
		return new JceEncryptor(keyData, iv, tagSize, padding, keySize, algorithm, provider);
	}	
	
	/**
	 * Encrypting StreamCipher that hands all data to a lazily created JCE Cipher.
	 */
	public class JceEncryptor extends BlockCipherBase {
		public byte[] key;
		public Cipher cipher = null;
		public String algorithm;
		public String transformation;
		public String provider;
		
		public JceEncryptor(byte[] key, byte[] ivData, int blockBits, int padding,
				int keysizeBits, String algorithm, String provider) throws FormatException {
			// The two constant 16 values and the remaining arguments go to the BlockCipherBase
			// constructor.
			super(ivData, 16, 16, blockBits, padding, keysizeBits);
			this.algorithm = algorithm;
			transformation = algorithm + "" + modeName(blockBits) + ""
					+ paramName(padding, provider);
			this.key = key;
			this.provider = provider;
		}

		@Override
		public int update(byte[] inBytes, int inIndex, int inLength,
				byte[] outBytes, int outIndex) throws Exception {
			byte[] output;

			// Setup runs on every call but does work only the first time, so update and doFinal
			// can be called in any order.
			initCipher();

			output = cipher.update(inBytes, inIndex, inLength);
			// Cipher.update may return null when it has buffered the input without producing
			// output, and that case is reported as zero bytes written.
			if (output == null) {
				return 0;
			}

			// The caller's output array must have room for output.length bytes starting at
			// outIndex.
			System.arraycopy(output, 0, outBytes, outIndex, output.length);
			return output.length;
		}

		@Override
		public byte[] doFinal(byte[] inBytes, int inIndex, int inLength)
				throws Exception {
			initCipher();

			return cipher.doFinal(inBytes, inIndex, inLength);
		}
		
		@Override
		public void transformBlock() throws Exception {
			// The inherited per-block hook is not used here because the JCE Cipher does the block
			// work.
			throw new ProtocolException(StringDecoder.decrypt("", 86));
		}

		public final void initCipher() throws Exception {
			if (cipher != null) {
				return;
			}

			if (provider != null) {
				cipher = Cipher.getInstance(transformation, provider);
			} else {
				cipher = Cipher.getInstance(transformation);
			}

			// When the inherited mode field equals 2, no IV parameter is given to init. Otherwise
			// super.key, the base class field hidden by this class's own key, supplies the IV
			// bytes, and the key given to the constructor goes into SecretKeySpec.
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(key, algorithm),
					(mode == 2) ? null : new IvParameterSpec(super.key));
		}
	}
	
	/**
	 * Decrypting counterpart of JceEncryptor, built on BlockCipherMode2. It follows the same lazy
	 * setup and pass-through steps, but uses Cipher.DECRYPT_MODE.
	 */
	public class JceDecryptor extends BlockCipherMode2 {
		public byte[] key;
		public Cipher cipher = null;
		public String algorithm;
		public String transformation;
		public String provider;
		
		public JceDecryptor(byte[] key, byte[] ivData, int blockBits, int padding,
				int keysizeBits, String algorithm, String provider) throws FormatException {
			super(ivData, 16, 16, blockBits, padding, keysizeBits);
			this.algorithm = algorithm;
			transformation = algorithm + "" + modeName(blockBits) + ""
					+ paramName(padding, provider);
			this.key = key;
			this.provider = provider;
		}

		@Override
		public int update(byte[] inBytes, int inIndex, int inLength,
				byte[] outBytes, int outIndex) throws Exception {
			byte[] output;

			initCipher();

			output = cipher.update(inBytes, inIndex, inLength);
			if (output == null) {
				return 0;
			}

			System.arraycopy(output, 0, outBytes, outIndex, output.length);
			return output.length;
		}

		@Override
		public byte[] doFinal(byte[] inBytes, int inIndex, int inLength)
				throws Exception {
			initCipher();

			return cipher.doFinal(inBytes, inIndex, inLength);
		}
		
		@Override
		public void processBlock() throws Exception {
			// Block-level processing is not used here because the JCE Cipher handles the data.
			throw new ProtocolException(StringDecoder.decrypt("", 3));
		}

		public final void initCipher() throws Exception {
			if (this.cipher != null) {
				return;
			}

			if (this.provider != null) {
				cipher = Cipher.getInstance(transformation, provider);
			} else {
				cipher = Cipher.getInstance(transformation);
			}

			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(key, algorithm),
					(mode == 2) ? null : new IvParameterSpec(super.key));
		}
	}

	/**
	 * Maps padding codes 1 to 5 to the padding part of the transformation. Code 2 picks a
	 * different name depending on whether a provider is given, code 3 throws, and any other code
	 * yields an empty string.
	 */
	public static String paramName(int paddingBits, String provider)
			throws FormatException {
		switch (paddingBits) {
		case 1:
			return StringDecoder.decrypt("", 3477);
		case 2:
			if (provider == null) {
				return StringDecoder.decrypt("", 2107);
			}
			return StringDecoder.decrypt("", 385);
		case 3:
			throw new FormatException(StringDecoder.decrypt("", 3));
		case 4:
			return StringDecoder.decrypt("", 4);
		case 5:
			return StringDecoder.decrypt("", 44);
		}
		return "";
	}

	/**
	 * Maps codes 1 to 6 to the mode part of the transformation, and returns an empty string for
	 * any other code.
	 */
	public static String modeName(int blockBits) {
		switch (blockBits) {
		case 1:
			return StringDecoder.decrypt("", -83);
		case 2:
			return StringDecoder.decrypt("", 1925);
		case 3:
			return StringDecoder.decrypt("", 60);
		case 4:
			return StringDecoder.decrypt("", -101);
		case 5:
			return StringDecoder.decrypt("", 170);
		case 6:
			return StringDecoder.decrypt("", -8);
		}
		return "";
	}
}

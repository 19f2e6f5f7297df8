/*
 * Implements RSA over the BigInteger key fields below: key generation or loading, raw modular
 * exponentiation, PKCS#1 v1.5 padding for encryption and signatures, OAEP encoding and decoding,
 * and PSS-style encoding and verification. A key must first be set by setKeyParameters or
 * generateKeys; until then modulus is null and most methods throw FormatException. applyPrivateKey
 * raises its input to publicExponent, so padPkcs1, oaepEncode and both signature verifiers use it.
 * applyPublicKey uses privateExponent or the CRT values, so removePkcs1Padding, oaepDecode,
 * emsaEncode and oaepPad use it. Each padding method builds or checks a byte block exactly as long
 * as the modulus, then hands it to one of these two exponentiation methods.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * keySpecs and blockSize are inherited fields. blockSize is the modulus size in bits: generateKeys
 * reads it to size new primes, setKeyParameters overwrites it, and applyPrivateKey pads its output
 * to blockSize/8 bytes.
 */
public class AsymmetricEngine extends CipherParams {
	/**
	 * oaepEncode and oaepDecode use this as lHash when the associated data is empty and hLen is
	 * 20. They also use it as the fallback when hLen matches none of the sibling tables.
	 */
	public static final byte[] sha1Prefix = { // hash of the empty label (OAEP), SHA-1
		(byte) 0xda, (byte) 0x39, (byte) 0xa3, (byte) 0xee, (byte) 0x5e, (byte) 0x6b, (byte) 0x4b, (byte) 0x0d,
		(byte) 0x32, (byte) 0x55, (byte) 0xbf, (byte) 0xef, (byte) 0x95, (byte) 0x60, (byte) 0x18, (byte) 0x90,
		(byte) 0xaf, (byte) 0xd8, (byte) 0x07, (byte) 0x09};
	/**
	 * Chosen as lHash when hLen is 28. The tables below are chosen for hLen 32, 48 and 64.
	 */
	public static final byte[] sha224Prefix = { // SHA-224
		(byte) 0xd1, (byte) 0x4a, (byte) 0x02, (byte) 0x8c, (byte) 0x2a, (byte) 0x3a, (byte) 0x2b, (byte) 0xc9,
		(byte) 0x47, (byte) 0x61, (byte) 0x02, (byte) 0xbb, (byte) 0x28, (byte) 0x82, (byte) 0x34, (byte) 0xc4,
		(byte) 0x15, (byte) 0xa2, (byte) 0xb0, (byte) 0x1f, (byte) 0x82, (byte) 0x8e, (byte) 0xa6, (byte) 0x2a,
		(byte) 0xc5, (byte) 0xb3, (byte) 0xe4, (byte) 0x2f};
	public static final byte[] sha256Prefix = { // SHA-256
		(byte) 0xe3, (byte) 0xb0, (byte) 0xc4, (byte) 0x42, (byte) 0x98, (byte) 0xfc, (byte) 0x1c, (byte) 0x14,
		(byte) 0x9a, (byte) 0xfb, (byte) 0xf4, (byte) 0xc8, (byte) 0x99, (byte) 0x6f, (byte) 0xb9, (byte) 0x24,
		(byte) 0x27, (byte) 0xae, (byte) 0x41, (byte) 0xe4, (byte) 0x64, (byte) 0x9b, (byte) 0x93, (byte) 0x4c,
		(byte) 0xa4, (byte) 0x95, (byte) 0x99, (byte) 0x1b, (byte) 0x78, (byte) 0x52, (byte) 0xb8, (byte) 0x55};
	public static final byte[] sha384Prefix = { // SHA-384
		(byte) 0x38, (byte) 0xb0, (byte) 0x60, (byte) 0xa7, (byte) 0x51, (byte) 0xac, (byte) 0x96, (byte) 0x38,
		(byte) 0x4c, (byte) 0xd9, (byte) 0x32, (byte) 0x7e, (byte) 0xb1, (byte) 0xb1, (byte) 0xe3, (byte) 0x6a,
		(byte) 0x21, (byte) 0xfd, (byte) 0xb7, (byte) 0x11, (byte) 0x14, (byte) 0xbe, (byte) 0x07, (byte) 0x43,
		(byte) 0x4c, (byte) 0x0c, (byte) 0xc7, (byte) 0xbf, (byte) 0x63, (byte) 0xf6, (byte) 0xe1, (byte) 0xda,
		(byte) 0x27, (byte) 0x4e, (byte) 0xde, (byte) 0xbf, (byte) 0xe7, (byte) 0x6f, (byte) 0x65, (byte) 0xfb,
		(byte) 0xd5, (byte) 0x1a, (byte) 0xd2, (byte) 0xf1, (byte) 0x48, (byte) 0x98, (byte) 0xb9, (byte) 0x5b};
	public static final byte[] sha512Prefix = { // SHA-512
		(byte) 0xcf, (byte) 0x83, (byte) 0xe1, (byte) 0x35, (byte) 0x7e, (byte) 0xef, (byte) 0xb8, (byte) 0xbd,
		(byte) 0xf1, (byte) 0x54, (byte) 0x28, (byte) 0x50, (byte) 0xd6, (byte) 0x6d, (byte) 0x80, (byte) 0x07,
		(byte) 0xd6, (byte) 0x20, (byte) 0xe4, (byte) 0x05, (byte) 0x0b, (byte) 0x57, (byte) 0x15, (byte) 0xdc,
		(byte) 0x83, (byte) 0xf4, (byte) 0xa9, (byte) 0x21, (byte) 0xd3, (byte) 0x6c, (byte) 0xe9, (byte) 0xce,
		(byte) 0x47, (byte) 0xd0, (byte) 0xd1, (byte) 0x3c, (byte) 0x5d, (byte) 0x85, (byte) 0xf2, (byte) 0xb0,
		(byte) 0xff, (byte) 0x83, (byte) 0x18, (byte) 0xd2, (byte) 0x87, (byte) 0x7e, (byte) 0xec, (byte) 0x2f,
		(byte) 0x63, (byte) 0xb9, (byte) 0x31, (byte) 0xbd, (byte) 0x47, (byte) 0x41, (byte) 0x7a, (byte) 0x81,
		(byte) 0xa5, (byte) 0x38, (byte) 0x32, (byte) 0x7a, (byte) 0xf9, (byte) 0x27, (byte) 0xda, (byte) 0x3e};
	/**
	 * getHashPrefix returns one of these prefixes. emsaEncode and verifyPkcs1Signature place it
	 * just before the digest, and both require the digest length to equal the prefix's last byte.
	 */
	public static final byte[] digestOidQ = { // DigestInfo prefix (RFC 8017, 9.2), MD2
		(byte) 0x30, (byte) 0x20, (byte) 0x30, (byte) 0x0c, (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x86,
		(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x02, (byte) 0x02, (byte) 0x05, (byte) 0x00,
		(byte) 0x04, (byte) 0x10};
	public static final byte[] digestOidR = { // MD5
		(byte) 0x30, (byte) 0x20, (byte) 0x30, (byte) 0x0c, (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x86,
		(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x02, (byte) 0x05, (byte) 0x05, (byte) 0x00,
		(byte) 0x04, (byte) 0x10};
	public static final byte[] nullHashPrefix = { // SHA-1, also for a null hash name
		(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2b, (byte) 0x0e,
		(byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14};
	public static final byte[] digestOidT = { // SHA-224
		(byte) 0x30, (byte) 0x2d, (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x60, (byte) 0x86,
		(byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02, (byte) 0x04, (byte) 0x05,
		(byte) 0x00, (byte) 0x04, (byte) 0x1c};
	public static final byte[] digestOidU = { // SHA-256
		(byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x60, (byte) 0x86,
		(byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02, (byte) 0x01, (byte) 0x05,
		(byte) 0x00, (byte) 0x04, (byte) 0x20};
	public static final byte[] digestOidV = { // SHA-384
		(byte) 0x30, (byte) 0x41, (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x60, (byte) 0x86,
		(byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02, (byte) 0x02, (byte) 0x05,
		(byte) 0x00, (byte) 0x04, (byte) 0x30};
	public static final byte[] digestOidW = { // SHA-512
		(byte) 0x30, (byte) 0x51, (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x60, (byte) 0x86,
		(byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02, (byte) 0x03, (byte) 0x05,
		(byte) 0x00, (byte) 0x04, (byte) 0x40};
	public static final byte[] digestOidX = { // RIPEMD-160
		(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2b, (byte) 0x24,
		(byte) 0x03, (byte) 0x02, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14};
	/**
	 * Returned by getHashPrefix as a marker. emsaEncode and verifyPkcs1Signature recognise it by
	 * reference (!=), so only this exact array selects the layout without a DigestInfo prefix.
	 */
	public static final byte[] emptyLabel = {(byte) '$'};
	public static final byte[] emptyBytes = new byte[0];
	/**
	 * A null modulus means no key is loaded; every padding and exponentiation method rejects that
	 * state.
	 */
	public BigInteger modulus = null;
	public BigInteger publicExponent = null;
	public BigInteger privateExponent = null;
	/**
	 * After generateKeys, prime1 is the larger prime. crtCoefficient is the inverse of prime2
	 * modulo prime1, and exponent1 and exponent2 are the private exponent reduced modulo prime1-1
	 * and prime2-1.
	 */
	public BigInteger prime1 = null;
	public BigInteger prime2 = null;
	public BigInteger crtCoefficient = null;
	public BigInteger exponent1 = null;
	public BigInteger exponent2 = null;
	// when set, the modulus size is checked against the allowed key size ranges
	public boolean strictBitLength = false;

	/**
	 * Matching is case-insensitive because the name is upper-cased first. A null name maps to
	 * nullHashPrefix and an unknown name throws. The shared static arrays are returned themselves,
	 * so callers must not modify them.
	 */
	public static byte[] getHashPrefix(String digestAlgorithm) throws FormatException {
		if (digestAlgorithm != null)
			digestAlgorithm = digestAlgorithm.toUpperCase();
		if (digestAlgorithm == null || digestAlgorithm.equals(StringDecoder.decode(1377, "")))
			return nullHashPrefix;
		else if (digestAlgorithm.equals(StringDecoder.decode(5, "")))
			return digestOidR;
		else if (digestAlgorithm.equals(StringDecoder.decode(1769, "")))
			return digestOidQ;
		else if (digestAlgorithm.equals(StringDecoder.decode(49, "")))
			return digestOidT;
		else if (digestAlgorithm.equals(StringDecoder.decode(54, "")))
			return digestOidU;
		else if (digestAlgorithm.equals(StringDecoder.decode(195, "")))
			return digestOidV;
		else if (digestAlgorithm.equals(StringDecoder.decode(3, "")))
			return digestOidW;
		else if (digestAlgorithm.equals(StringDecoder.decode(11, "")) || digestAlgorithm.equals(StringDecoder.decode(345, "")))
			return digestOidX;
		else if (digestAlgorithm.equals(StringDecoder.decode(72, "")))
			return emptyLabel;
		else
			throw new FormatException(StringDecoder.decode(341, ""));
	}

	/**
	 * Accepts either a hash name, resolved through CryptoUtil.getCipher, or a ready
	 * BufferedTransform. The OAEP and PSS methods use the result as their hash function.
	 */
	public static BufferedTransform toKeyParams(Object params) throws FormatException {
		if (params == null)
			throw new InvalidDataException(StringDecoder.resolve("", 6));
		BufferedTransform source;
		if (params instanceof String) {
			source = CryptoUtil.getCipher((String) params);
		} else if (params instanceof BufferedTransform) {
			source = (BufferedTransform) params;
		} else
			throw new IllegalArgumentException(StringDecoder.resolve("", -43));
		return source;
	}

	/**
	 * keySpecs holds one IntTriple, which setKeyParameters checks via CryptoUtil.matchesRange only
	 * when strictBitLength is set. The 1024-bit blockSize is the size generateKeys produces when
	 * no modulus has been loaded.
	 */
	public AsymmetricEngine() {
		strictBitLength = false;
		keySpecs = new IntTriple[] {new IntTriple(384, 4096, 8)};
		blockSize = 1024;
	}

	/**
	 * Reverses oaepEncode. It runs the private-key operation, left-pads the result to k bytes, and
	 * unmasks first the seed and then the data block using KeyStreamCipher as the mask generator.
	 * It then checks the leading zero byte, lHash and the 0x01 separator, and returns the bytes
	 * after the separator. Without a hash source, hLen is 20 and Sha1Digest hashes the associated
	 * data.
	 */
	public byte[] oaepDecode(byte[] encryptedKey, byte[] associatedData, Object sourceOfRandomness, String maskDigestAlgorithm) throws FormatException {
		if (encryptedKey == null)
			throw new InvalidDataException(StringDecoder.resolve("", 51));

		if (modulus == null)
			throw new FormatException(StringDecoder.resolve("", 29));
		BufferedTransform source = null;
		int hLen = 20;
		if (sourceOfRandomness != null) {
			source = toKeyParams(sourceOfRandomness);
			hLen = CryptoUtil.getRounds(source) / 8;
		}
		// k is the modulus length in bytes, rounded up; a 1023-bit modulus gives (1023+7)/8 = 128.
		int k = (modulus.bitLength() + 7) / 8;
		// The block needs room for a zero byte, a seed, lHash and a separator. For hLen 20 that is
		// 2*20+2 = 42 bytes, so smaller moduli are rejected.
		if (!(k < 2 * hLen + 2))
		{
			byte[] encodedMessage = applyPublicKey (encryptedKey);
			// applyPublicKey strips a leading zero byte and does not pad, so a short result is
			// restored to k bytes on the left. Anything longer than k cannot be a valid block.
			if (!(encodedMessage.length > k))
			{
				if (k != encodedMessage.length) {
					byte[] fixedEncodedMessage = new byte[k];
					System.arraycopy(encodedMessage, 0, fixedEncodedMessage, k - encodedMessage.length, encodedMessage.length);
					encodedMessage = fixedEncodedMessage;
				}
				KeyStreamCipher maskGenerator = new KeyStreamCipher();
				// With an empty name the generator keeps the setting it was constructed with; any
				// setKey failure is rethrown as FormatException.
				if (!Base64Utils.isEmptyString(maskDigestAlgorithm))
					try
					{
						maskGenerator.setKey(maskDigestAlgorithm);
					}
					catch (Exception e)
					{
						throw new FormatException(e.getMessage());
					}
				// maskedDB is everything after the leading byte and the masked seed. For k = 128
				// and hLen = 20, that is bytes 21..127, 107 bytes.
				byte[] maskedDB = new byte[k - hLen - 1];
				System.arraycopy(encodedMessage, hLen + 1, maskedDB, 0, k - hLen - 1);
				// The seed mask is derived from maskedDB, so the seed must be recovered before the
				// data block can be unmasked.
				byte[] seedMask = maskGenerator.keystream(maskedDB, hLen);
				byte[] seed = new byte[hLen];
				for (int i = 0; i < hLen; i++)
					seed[i] = (byte) (encodedMessage[i + 1] ^ seedMask[i]);
				byte[] dbMask = maskGenerator.keystream(seed, maskedDB.length);
				for (int i = 0; i < maskedDB.length; i++)
					maskedDB[i] ^= dbMask[i];

				// y collects every check by OR: a nonzero leading byte, any lHash mismatch, or a
				// missing 0x01 leaves it nonzero. All three failures then produce the same single
				// exception.
				int y = encodedMessage[0];
				byte[] lHash;
				// lHash must be computed exactly as oaepEncode computed it: a hash of non-empty
				// associated data, or the precomputed empty-label hash chosen by hLen.
				if (associatedData != null && associatedData.length > 0) {
					if (source != null)
						lHash = source.processAll(associatedData);
					else lHash = new Sha1Digest().processAll(associatedData);
				} else if (hLen == 20)
					lHash = AsymmetricEngine.sha1Prefix;
				else if (hLen == 28)
					lHash = AsymmetricEngine.sha224Prefix;
				else if (hLen == 32)
					lHash = AsymmetricEngine.sha256Prefix;
				else if (hLen == 48)
					lHash = AsymmetricEngine.sha384Prefix;
				else if (hLen == 64)
					lHash = AsymmetricEngine.sha512Prefix;
				else
					lHash = sha1Prefix;

				int j;
				for (int i = 0; i < hLen; i++)
					y |= (maskedDB[i] ^ lHash[i]);

				// This skips the zero padding that follows lHash. The bound k-hLen-2 is the last
				// index of maskedDB, so j stays in range even when the block is all zeros.
				for (j = hLen; j < k - hLen - 2; j++)
					if (maskedDB[j] != 0)
						break;

				// The first nonzero byte after the padding must be the 0x01 separator.
				y |= maskedDB[j] ^ 0x01;


				if (y != 0)
					throw new FormatException(StringDecoder.resolve("", 6));
				// The message is the tail after the separator. If the separator is the last byte,
				// the message is empty.
				byte[] message = new byte[maskedDB.length - (j + 1)];
				System.arraycopy(maskedDB, j + 1, message, 0, maskedDB.length - (j + 1));
				return message;
			}
			else throw new FormatException(StringDecoder.resolve("", -60));
		}
		else throw new FormatException(StringDecoder.resolve("", 1025));
	}


	/**
	 * Removes PKCS#1 v1.5 encryption padding after the private-key operation. Because
	 * applyPublicKey drops the leading zero byte, value[0] is the block-type byte.
	 */
	public byte[] removePkcs1Padding(byte[] encryptedData) throws FormatException {
		if (encryptedData == null)
			throw new InvalidDataException(StringDecoder.resolve("", 5));
		if (modulus == null)
			throw new FormatException(StringDecoder.resolve("", 6));
		int modulusLength = (modulus.bitLength() + 7) / 8;
		// Eleven bytes is the smallest block that holds the three framing bytes plus eight padding
		// bytes.
		if (modulusLength < 11)
			throw new FormatException(StringDecoder.resolve("", -101));
		byte[] value = applyPublicKey(encryptedData);
		if (value.length > modulusLength)
			throw new FormatException(StringDecoder.resolve("", 4));
		if ((0xff & (int) value[0]) > 2)
			throw new FormatException(StringDecoder.resolve("", 197));
		// The scan for the zero separator starts at index 1. Requiring startIndex of at least 9
		// means at least eight padding bytes, at indices 1..8.
		int startIndex = 1;
		while (startIndex < value.length && value[startIndex] != 0)
			startIndex++;
		if (startIndex < 9)
			throw new FormatException(StringDecoder.resolve("", 59));
		// No zero separator was found, so there is no message boundary.
		if (startIndex == value.length)
			throw new FormatException(StringDecoder.resolve("", 3969));
		byte[] cleanData = new byte[value.length - (startIndex + 1)];
		System.arraycopy(value, startIndex + 1, cleanData, 0, cleanData.length);
		return cleanData;
	}

	/**
	 * Builds an OAEP block and encrypts it with the public exponent. The layout is 0x00 ||
	 * maskedSeed || maskedDB, where DB = lHash || PS || 0x01 || message. sourceOfRandomness2 picks
	 * the hash and hLen, and sourceOfRandomness supplies the hLen-byte seed. When secret is
	 * non-null, its leading bytes are written into PS in place of zeros, cut to PS's length.
	 */
	public byte[] oaepEncode(byte[] message, byte[] secret, KeyHolder2 sourceOfRandomness, byte[] associatedData, Object sourceOfRandomness2, String maskDigestAlgorithm) throws FormatException {
		if (message == null)
			throw new InvalidDataException(StringDecoder.decode(-49, ""));
		if (modulus == null) {
			throw new FormatException(StringDecoder.decode(833, ""));
		}
		int hLen = 20;
		BufferedTransform source = null;
		if (sourceOfRandomness2 != null) {
			source = toKeyParams(sourceOfRandomness2);
			hLen = CryptoUtil.getRounds(source) / 8;
		}
		int k = (modulus.bitLength() + 7) / 8;
		// For k = 128 and hLen = 20, the longest message is 128 - 40 - 2 = 86 bytes.
		if (message.length > k - 2 * hLen - 2)
			throw new FormatException(StringDecoder.decode(82, ""));

		byte[] data_block = new byte[k - hLen - 1];
		byte[] lHash;
		if (associatedData != null && associatedData.length > 0) {
			if (source != null)
				lHash = source.processAll(associatedData);
			else lHash = new Sha1Digest().processAll(associatedData);
		} else if (hLen == 20)
			lHash = AsymmetricEngine.sha1Prefix;
		else if (hLen == 28)
			lHash = AsymmetricEngine.sha224Prefix;
		else if (hLen == 32)
			lHash = AsymmetricEngine.sha256Prefix;
		else if (hLen == 48)
			lHash = AsymmetricEngine.sha384Prefix;
		else if (hLen == 64)
			lHash = AsymmetricEngine.sha512Prefix;
		else
			lHash = sha1Prefix;
		int messageOffset = 0;
		System.arraycopy(lHash, 0, data_block, messageOffset, lHash.length);
		messageOffset += hLen;
		// PS length is k - mLen - 2*hLen - 2. With k = 128, hLen = 20 and a 10-byte message it is
		// 76, so 0x01 lands at index 96 and the message fills 97..106 of the 107-byte block.
		int padding_string_length = k - message.length;
		padding_string_length -= 2 * hLen;
		padding_string_length -= 2;
		if (padding_string_length > 0 && secret != null)
			if (secret.length <= padding_string_length)
				System.arraycopy(secret, 0, data_block, messageOffset, secret.length);
			else
				System.arraycopy(secret, 0, data_block, messageOffset, padding_string_length);
		messageOffset += padding_string_length;
		data_block[messageOffset++] = 0x01;
		System.arraycopy(message, 0, data_block, messageOffset, message.length);
		KeyStreamCipher maskGenerator;
		maskGenerator = new KeyStreamCipher();
		if (!Base64Utils.isEmptyString(maskDigestAlgorithm))
			try
			{
				maskGenerator.setKey(maskDigestAlgorithm);
			}
			catch (Exception e)
			{
				throw new FormatException(e.getMessage());
			}

		byte[] seed = CryptoUtil.randomBytesFrom(sourceOfRandomness, hLen);
		// The data block is masked with a mask derived from the seed, then the seed is masked with
		// a mask derived from the masked block. oaepDecode undoes these in reverse order.
		byte[] seed_mask = maskGenerator.keystream(seed, data_block.length);


		for (int i = 0; i < data_block.length; i++)
			data_block[i] ^= seed_mask[i];

		byte[] data_block_mask = maskGenerator.keystream(data_block, hLen);


		for (int i = 0; i < hLen; i++)
			seed[i] ^= data_block_mask[i];

		// Byte 0 stays zero so the encoded value is below the modulus.
		byte[] maskedMessage = new byte[k];
		System.arraycopy(seed, 0, maskedMessage, 1, hLen);
		System.arraycopy(data_block, 0, maskedMessage, 1 + hLen, data_block.length);
		return applyPrivateKey(maskedMessage);
	}

	/**
	 * Builds a type-2 PKCS#1 v1.5 block, 0x00 0x02 PS 0x00 data, and encrypts it with the public
	 * exponent. For keySize 128 and 16 data bytes, PS occupies indices 2..110, index 111 stays
	 * zero as the separator, and the data fills 112..127.
	 */
	public byte[] padPkcs1(byte[] data) throws FormatException {
		if (data == null)
			throw new InvalidDataException(StringDecoder.resolve("", -29));
		if (modulus == null)
			throw new FormatException(StringDecoder.resolve("", -27));
		int keySize = (modulus.bitLength() + 7) / 8;
		if (data.length > keySize - 11)
			throw new FormatException(StringDecoder.resolve("", 525));
		byte[] padding = new byte[keySize];
		padding[1] = 0x2;
		CryptoUtil.fillRandomRange(padding, 2, keySize - data.length - 3);
		// Random padding bytes of zero are replaced with 0x01. Otherwise removePkcs1Padding would
		// stop at them and cut the message early.
		for (int i = 2; i < keySize - data.length - 1; i++)
			if (padding[i] == 0x00)
				padding[i] = 0x01;
		System.arraycopy(data, 0, padding, keySize - data.length, data.length);
		return applyPrivateKey(padding);
	}

	/**
	 * When the flag is set, the value is OAEP-encoded with a new SecureRandomSource for the seed
	 * and no secret. Otherwise it gets PKCS#1 v1.5 padding.
	 */
	public byte[] encrypt(byte[] value, boolean oaepDecrypt, byte[] associatedData, Object sourceOfRandomness, String maskDigestAlgorithm) throws FormatException {
		if (oaepDecrypt)
			return oaepEncode(value, null, new SecureRandomSource(), associatedData, sourceOfRandomness, maskDigestAlgorithm);
		else {
			new SecureRandomSource();
			return padPkcs1(value);
		}
	}

	/**
	 * With no modulus loaded, this generates a key of blockSize bits and then exports it. With a
	 * modulus already loaded, it only exports the current fields. The Packet always receives the
	 * CRT values; the private exponent is included only on request.
	 */
	public Packet generateKeys(boolean includePrivateExponent) throws FormatException {
		if (modulus == null) {
			// The public exponent is parsed as a decimal BigInteger from a decoded string.
			publicExponent = new BigInteger(StringDecoder.resolve("", 441));
			SecureRandom rand = new SecureRandom();
			while (true) {
				// Each prime has blockSize/2 bits, and certainty 100 means BigInteger's chance of
				// returning a composite is below 2^-100.
				prime1 = new BigInteger(blockSize / 2, 100, rand);
				prime2 = new BigInteger(blockSize / 2, 100, rand);
				if (prime1.compareTo(prime2) < 0) {
					BigInteger temp = prime1;
					prime1 = prime2;
					prime2 = temp;
				}
				modulus = prime1.multiply(prime2);
				// Two 512-bit primes can multiply to a 1023-bit product, so the pair is drawn
				// again until the modulus is exactly blockSize bits.
				if (modulus.bitLength() != blockSize)
					continue;
				BigInteger phi_n = prime1.subtract(BigInteger.ONE).multiply(prime2.subtract(BigInteger.ONE));
				if (publicExponent.gcd(phi_n).equals(BigInteger.ONE)) {
					privateExponent = publicExponent.modInverse(phi_n);
					exponent1 = publicExponent.modInverse(prime1.subtract(BigInteger.ONE));
					exponent2 = publicExponent.modInverse(prime2.subtract(BigInteger.ONE));
					crtCoefficient = prime2.modInverse(prime1);
				}
				// The loop ends only when the private exponent fills exactly blockSize/8 bytes;
				// for blockSize 1024 that is 128 bytes.
				int tempLen = (privateExponent.bitLength() + 7) / 8;
				if (tempLen == blockSize / 8)
					break;
			}
		}
		Packet keyParams = new Packet();
		// The modulus is exported in BigInteger's signed form, which may start with a zero sign
		// byte; the other values are exported unsigned.
		keyParams.modulus = modulus.toByteArray();
		keyParams.publicExponent = CryptoUtil.toUnsignedBytes(publicExponent);
		keyParams.primeP = CryptoUtil.toUnsignedBytes(prime1);
		keyParams.primeQ = CryptoUtil.toUnsignedBytes(prime2);
		keyParams.primeExponentP = CryptoUtil.toUnsignedBytes(exponent1);
		keyParams.primeExponentQ = CryptoUtil.toUnsignedBytes(exponent2);
		keyParams.crtCoefficient = CryptoUtil.toUnsignedBytes(crtCoefficient);
		if (includePrivateExponent)
			keyParams.privateExponent = CryptoUtil.toUnsignedBytes(privateExponent);
		return keyParams;
	}

	/**
	 * Loads a key from a Packet. The modulus is required, and at least one of the public and
	 * private exponents must be present; no value given may be zero. blockSize becomes the modulus
	 * bit length. Primes and CRT values given as empty arrays count as absent. Missing CRT
	 * exponents are derived as d mod (p-1), and a missing coefficient as prime2 inverse mod
	 * prime1.
	 */
	public void setKeyParameters(Packet params) throws FormatException {
		BigInteger m = null;
		BigInteger e = null;
		byte[] p;
		if ((p = params.modulus) == null)
			throw new FormatException(StringDecoder.decode(44, ""));
		m = new BigInteger(1, p);
		if (m.equals(BigInteger.ZERO))
			throw new FormatException(StringDecoder.decode(1025, ""));
		BigInteger d = null;
		if (params.publicExponent == null && params.privateExponent == null)
			throw new FormatException(StringDecoder.decode(69, ""));
		if ((p = params.publicExponent) != null) {
			e = new BigInteger(1, p);
			if (e.equals(BigInteger.ZERO))
				throw new FormatException(StringDecoder.decode(106, ""));
		}
		if ((p = params.privateExponent) != null) {
			d = new BigInteger(1, p);
			if (d.equals(BigInteger.ZERO))
				throw new FormatException(StringDecoder.decode(134, ""));
		}
		// The range check runs before clearKeys, and the method always exits by exception on a
		// mismatch. A rejected key therefore leaves the previously loaded key untouched.
		if (strictBitLength && !CryptoUtil.matchesRange(keySpecs, m.bitLength())) {
			CryptoUtil.throwRangeError(keySpecs);
			throw null;
		}
		blockSize = m.bitLength();
		// Clearing first ensures CRT values from a previous key cannot be combined with the new
		// modulus.
		clearKeys();
		modulus = m;
		publicExponent = e;
		privateExponent = d;
		if (params.primeP != null && params.primeP.length > 0)
			prime1 = new BigInteger(1, params.primeP);
		if (params.primeQ != null && params.primeQ.length > 0)
			prime2 = new BigInteger(1, params.primeQ);
		if (params.primeExponentP != null && params.primeExponentP.length > 0)
			exponent1 = new BigInteger(1, params.primeExponentP);
		else if (privateExponent != null && prime1 != null)
			exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));
		if (params.primeExponentQ != null && params.primeExponentQ.length > 0)
			exponent2 = new BigInteger(1, params.primeExponentQ);
		else if (privateExponent != null && prime2 != null)
			exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));
		if (params.crtCoefficient != null && params.crtCoefficient.length > 0)
			crtCoefficient = new BigInteger(1, params.crtCoefficient);
		else if (prime1 != null && prime2 != null)
			crtCoefficient = prime2.modInverse(prime1);
	}

	/**
	 * Dispatches to PSS verification, where the hash name becomes the hash transform, or to PKCS#1
	 * v1.5 verification, where the name is mapped to its DigestInfo prefix.
	 */
	public boolean verify(byte[] value, String hashAlgorithm, byte[] signature, boolean oaepSignature, String maskDigestAlgorithm, int saltLen, boolean encodeRawMessages) throws FormatException {
		if (oaepSignature)
			return verifyPssSignature(value, hashAlgorithm, maskDigestAlgorithm, signature, saltLen);
		else {
			byte[] hashPrefix = getHashPrefix(hashAlgorithm);
			return verifyPkcs1Signature(value, hashPrefix, signature, encodeRawMessages);
		}
	}

	/**
	 * Only key material is reset; blockSize and strictBitLength keep their values.
	 */
	public void clearKeys() {
		modulus = null;
		publicExponent = null;
		privateExponent = null;
		prime1 = null;
		prime2 = null;
		crtCoefficient = null;
		exponent1 = null;
		exponent2 = null;
	}

	/**
	 * Computes data^publicExponent mod modulus, reading data as an unsigned big-endian number. The
	 * result is left-padded to blockSize/8 bytes. For a 1023-bit modulus that is only 127 bytes,
	 * while the modulus needs 128, so callers also apply leftPad with the full byte length.
	 */
	public final byte[] applyPrivateKey(byte[] data) throws FormatException {
		if (modulus == null || publicExponent == null)
			throw new FormatException(StringDecoder.resolve("", 33));
		BigInteger m = new BigInteger(1, data);
		byte[] result = CryptoUtil.toUnsignedBytes(m.modPow(publicExponent, modulus));
		if (result.length < blockSize / 8) {
			byte[] temp = new byte[blockSize / 8];
			System.arraycopy(result, 0, temp, temp.length - result.length, result.length);
			result = temp;
		}
		return result;
	}

	/**
	 * Runs the private-key operation. It uses CRT when exponent1, exponent2, both primes and the
	 * coefficient are all set, and otherwise computes c^d mod n directly. The guard lets in a key
	 * with either (d, n) or (p, q, coefficient); the direct path still requires d and n.
	 */
	public final byte[] applyPublicKey(byte[] data) throws FormatException {
		if ((privateExponent == null || modulus == null) && (prime1 == null || prime2 == null || crtCoefficient == null))
			throw new FormatException(StringDecoder.decode(5, ""));
		BigInteger c = new BigInteger(1, data);
		byte[] result;
		if (exponent1 != null && exponent2 != null && prime1 != null && prime2 != null && crtCoefficient != null) {
			BigInteger m1 = c.modPow(exponent1, prime1);
			BigInteger m2 = c.modPow(exponent2, prime2);
			// This is Garner recombination: m = m2 + prime2 * ((m1 - m2) * coefficient mod
			// prime1). BigInteger.mod never returns a negative value, so m1 < m2 is handled.
			result = m1.subtract(m2).multiply(crtCoefficient).mod(prime1).multiply(prime2).add(m2).toByteArray();
		} else {
			if (privateExponent == null || modulus == null)
				throw new FormatException(StringDecoder.decode(3, ""));
			result = c.modPow(privateExponent, modulus).toByteArray();
		}
		// Only the single sign byte that toByteArray may add is dropped, and no padding is
		// applied, so the result can be shorter than the modulus. A zero result becomes an empty
		// array.
		if (result[0] == 0) {
			byte[] temp = new byte[result.length - 1];
			System.arraycopy(result, 1, temp, 0, temp.length);
			result = temp;
		}
		return result;
	}

	/**
	 * Builds a PKCS#1 v1.5 signature block, 0x00 0x01 FF.. 0x00 prefix digest, and signs it with
	 * the private-key operation. For keySize 128, a 19-byte prefix and a 32-byte digest, the FF
	 * bytes span indices 2..75, the zero is at 76, the prefix at 77..95 and the digest at 96..127.
	 * With the emptyLabel marker there is no prefix, and the digest directly follows the zero
	 * separator.
	 */
	public final byte[] emsaEncode(byte[] value, byte[] hashPrefix) throws FormatException {
		if (value == null)
			throw new InvalidDataException(StringDecoder.resolve("", 25));
		// The prefix's last byte must equal the digest length. This check runs whenever the prefix
		// is non-empty, including for emptyLabel.
		if (hashPrefix.length > 0 && value.length != hashPrefix[hashPrefix.length - 1])
			throw new FormatException(StringDecoder.resolve("", 110));
		if (modulus == null)
			throw new FormatException(StringDecoder.resolve("", 97));
		int keySize = (modulus.bitLength() + 7) / 8;
		if (keySize < hashPrefix.length + value.length + 11)
			throw new FormatException(StringDecoder.resolve("", 3));
		byte[] padding = new byte[keySize];
		padding[1] = 0x01;
		if (hashPrefix != emptyLabel)
		{
			int paddingLen = keySize - hashPrefix.length - value.length - 3;
			for (int i = 2; i < paddingLen + 2; i++)
				padding[i] = (byte) 0xff;
			System.arraycopy(hashPrefix, 0, padding, paddingLen + 3, hashPrefix.length);
			System.arraycopy(value, 0, padding, paddingLen + 3 + hashPrefix.length, value.length);
		}
		else
		{
			int paddingLen = keySize - value.length - 3;
			for (int i = 2; i < paddingLen + 2; i++)
				padding[i] = (byte) 0xff;
			System.arraycopy(value, 0, padding, paddingLen + 3, value.length);
		}
		return leftPad(applyPublicKey(padding), keySize);

	}

	/**
	 * Returns the input array itself when it is already long enough, and never truncates.
	 * Otherwise it prepends zeros, so a 127-byte input with length 128 gains one leading zero.
	 */
	public final byte[] leftPad(byte[] input, int length){
		if(input.length < length){
			byte[] temp = input;
			input = new byte[length];
			System.arraycopy(temp, 0, input, length - temp.length, temp.length);
		}
		return input;
	}

	/**
	 * Builds a PSS-encoded block and signs it with the private-key operation. messageDigest is the
	 * message hash and associatedData names or supplies the hash, while hashSize is the salt
	 * length. The result is left-padded to the modulus byte length.
	 */
	public final byte[] oaepPad(byte[] messageDigest,
	Object associatedData, String maskGeneratingFunctionDigestAlgorithm,
	int hashSize, KeyHolder2 sourceOfRandomness) throws FormatException {
		if (maskGeneratingFunctionDigestAlgorithm == null || maskGeneratingFunctionDigestAlgorithm.length() == 0)
			throw new InvalidDataException(StringDecoder.decode(90, ""));
		if (messageDigest == null)
			throw new InvalidDataException(StringDecoder.decode(-26, ""));
		if (modulus == null)
			throw new FormatException(StringDecoder.decode(399, ""));
		// emBits is one less than the modulus bit length, so a 2048-bit modulus gives emBits 2047
		// and an encoded length of 256 bytes.
		int emBits = modulus.bitLength() - 1;
		BufferedTransform associatedDataParams = AsymmetricEngine.toKeyParams(associatedData);

		int keySize = (emBits + 7) / 8;
		// a negative salt length means the digest length
		if (hashSize < 0)
			hashSize = CryptoUtil.getRounds(associatedDataParams) / 8;
		// For an encoded length of 128 bytes, a 32-byte digest and a 32-byte salt need 66 bytes,
		// which fits.
		if (!(keySize >= messageDigest.length + hashSize + 2))
			throw new FormatException(StringDecoder.resolve("", 81));

		byte[] salt = new byte[0];
		if (hashSize > 0)
			salt = CryptoUtil.randomBytesFrom(sourceOfRandomness, hashSize);

		// H = Hash(8 zero bytes || mHash || salt)
		byte[] m_prime;

		byte[] padding2 = new byte[messageDigest.length];
		byte[] paddingM_prime = new byte[8];
		m_prime = paddingM_prime;
		paddingM_prime[0] = 0;
		paddingM_prime[1] = 0;
		paddingM_prime[2] = 0;
		paddingM_prime[3] = 0;
		paddingM_prime[4] = 0;
		paddingM_prime[5] = 0;
		paddingM_prime[6] = 0;
		paddingM_prime[7] = 0;
		// The hash input order must be the eight zero bytes, then the digest, then the salt;
		// verifyOaep recomputes it in the same order. padding2 only receives update output; the
		// hash value is read from result after doFinal.
		associatedDataParams.update(paddingM_prime, 0, m_prime.length, padding2, 0);
		associatedDataParams.update(messageDigest, 0, messageDigest.length, padding2, 0);
		associatedDataParams.doFinal(salt, 0, salt.length);
		byte[] hash = associatedDataParams.result;
		// The data block is emLen - hLen - 1 bytes, with hLen taken from messageDigest; for 256
		// and 32 that is 223 bytes, with the salt at the end and 0x01 just before it.
		byte[] data_block = new byte[keySize - messageDigest.length - 1] ;
		KeyStreamCipher maskGenerator = new KeyStreamCipher();
		try
		{
			maskGenerator.setKey(maskGeneratingFunctionDigestAlgorithm);
		}
		catch (Exception e)
		{
			throw new FormatException(e.getMessage());
		}
		byte[] maskedDataBlock = maskGenerator.keystream(hash, data_block.length);

		// DB = zero padding || 0x01 || salt
		data_block[data_block.length - hashSize - 1] = 0x01;
		System.arraycopy(salt, 0, data_block, data_block.length - hashSize, hashSize);

		for (int i = 0; i < data_block.length; i++)
			data_block[i] = (byte) (data_block[i] ^ maskedDataBlock[i]);

		// This clears the top 8*emLen - emBits bits of the first byte. For a 2048-bit modulus,
		// shiftBits is 7 and the mask 0x7f clears one bit. When emBits is a multiple of 8, nothing
		// is cleared.
		int modulusBitLength = modulus.bitLength() - 1;
		int shiftBits = modulusBitLength & 7;
		if (shiftBits > 0)
			data_block[0] &= 0xff >> (8 - shiftBits);
		// EM = data_block || hash || 0xbc
		int centerLen = hash.length;
		// em is emLen bytes long only when the hash output length equals messageDigest.length.
		byte[] em = new byte[data_block.length + centerLen + 1];
		System.arraycopy(data_block, 0, em, 0, data_block.length);
		System.arraycopy(hash, 0, em, data_block.length, hash.length);
		em[em.length - 1] = (byte) 0xbc;
		em = applyPublicKey(em);
		modulusBitLength = modulus.bitLength() + 7;
		int k = modulusBitLength / 8;
		em = leftPad(em, k);
		return em;
	}

	/**
	 * Checks that the signature is exactly the modulus length in bytes. It then raises the
	 * signature to the public exponent, restores leading zeros, and passes the recovered block to
	 * verifyOaep with emBits one below the modulus bit length.
	 */
	public final boolean verifyPssSignature(byte[] message, Object associatedData,
		String maskGeneratingFunctionDigestAlgorithm, byte[] signature, int hashlen) throws FormatException {

		// EMSA-PSS-VERIFY
		// Step 1. Check lengths
		if (message == null)
			throw new InvalidDataException(StringDecoder.decode(-28, ""));
		if (signature == null)
			throw new InvalidDataException(StringDecoder.decode(4, ""));
		if (maskGeneratingFunctionDigestAlgorithm == null || maskGeneratingFunctionDigestAlgorithm.length() == 0)
			throw new InvalidDataException(StringDecoder.decode(5, ""));
		if (modulus == null)
			throw new FormatException(StringDecoder.decode(1683, ""));
		int keySize = (modulus.bitLength() + 7) / 8;
		if (signature.length != keySize)
			throw new FormatException(StringDecoder.decode(-52, ""));
		// Step 2. apply public key to signature:
		signature = applyPrivateKey(signature);
		signature = leftPad(signature, keySize);
		return verifyOaep(message, signature, associatedData,
			maskGeneratingFunctionDigestAlgorithm, modulus.bitLength() - 1, hashlen);

	}

	/**
	 * Checks a PSS-encoded block recovered from a signature, returning false rather than throwing
	 * on any format mismatch. The block is read from index 0 with emLen-based lengths while 0xbc
	 * is read from its last byte, so encodedMessage is expected to be exactly emLen long.
	 */
	public final boolean verifyOaep(byte[] messageDigest, byte[] encodedMessage, Object associatedData,
		String maskGeneratingFunctionDigestAlgorithm,
		int emBits, int hashSize) throws FormatException {

		// EMSA-PSS-VERIFY
		// Step 1. Check lengths
		BufferedTransform associatedDataParams = AsymmetricEngine.toKeyParams(associatedData);
		int keySize = (emBits + 7) / 8;
		// a negative salt length means the digest length
		if (hashSize < 0)
			hashSize = CryptoUtil.getRounds(associatedDataParams) / 8;

		if (keySize < messageDigest.length + hashSize + 2)
			return false;
		if (encodedMessage[encodedMessage.length - 1] != (byte) 0xbc)
			return false;
		int modulusBitLength = modulus.bitLength() - 1;
		int shiftBits = modulusBitLength & 0x7;
		// shiftBits of 7 requires only the top bit of the first byte to be zero; shiftBits of 0
		// requires the whole first byte to be zero. The byte is sign-extended, so a set top bit
		// always fails the test.
		if ((encodedMessage[0] & (0xff << shiftBits)) != 0)
			return false;

		int dataBlockLength = keySize - messageDigest.length - 1;
		byte[] data_block = new byte[dataBlockLength];
		byte[] hash = new byte[messageDigest.length];
		// For emLen 256 and a 32-byte digest, the masked block is bytes 0..222, H is 223..254 and
		// 0xbc is at 255.
		System.arraycopy(encodedMessage, 0, data_block, 0, data_block.length);
		System.arraycopy(encodedMessage, data_block.length, hash, 0, hash.length);
		// DB = maskedDB xor MGF(H)
		KeyStreamCipher maskGenerator = new KeyStreamCipher();
		try
		{
			maskGenerator.setKey(maskGeneratingFunctionDigestAlgorithm);
		}
		catch (Exception e)
		{
			throw new FormatException(e.getMessage());
		}
		byte[] maskedDataBlock = maskGenerator.keystream(hash, data_block.length);
		byte[] DB = new byte[data_block.length];
		for (int i = 0; i < data_block.length; i++)
			DB [i] = (byte) (maskedDataBlock[i] ^ data_block[i]);
		if (shiftBits > 0)
			DB[0] &= 0xff >> (8 - shiftBits);
		int dbPointer;
		// The scan skips leading zeros but stops at the last index, so dbPointer ends just past
		// the first nonzero byte or past the end of DB.
		for (dbPointer = 0; DB[dbPointer] == 0 && dbPointer < DB.length - 1; dbPointer++);
		dbPointer++;
		// The first nonzero byte must be 0x01. With a 223-byte DB and a 32-byte salt, it sits at
		// index 190 and the salt fills 191..222.
		if (DB[dbPointer - 1] != 0x01)
			return false;
		// A salt length of zero skips this check, and the recomputation then uses an empty salt.
		if (hashSize > 0 && DB.length - dbPointer != hashSize)
			return false;
		byte[] salt = new byte[hashSize];
		System.arraycopy(DB, DB.length - hashSize, salt, 0, hashSize);
		byte[] M_prime;
		byte[] padding = new byte[8];
		M_prime = padding;
		padding[0] = 0x0;
		padding[1] = 0x0;
		padding[2] = 0x0;
		padding[3] = 0x0;
		padding[4] = 0x0;
		padding[5] = 0x0;
		padding[6] = 0x0;
		padding[7] = 0x0;
		byte[] digestBuffer = new byte[messageDigest.length];
		// The reset makes H' depend only on the three inputs below, even when the transform passed
		// in was already used.
		associatedDataParams.reset();
		associatedDataParams.update(M_prime, 0, M_prime.length, digestBuffer, 0);
		associatedDataParams.update(messageDigest, 0, messageDigest.length, digestBuffer, 0);
		associatedDataParams.doFinal(salt, 0, salt.length);
		byte[] thisHash = associatedDataParams.result;
		// Only hash.length bytes are compared, so the transform's output must be at least that
		// long. The first differing byte rejects the signature.
		for (int i = 0; i < hash.length; i++)
			if (hash[i] != thisHash[i])
				return false;
		return true;
	}




	/**
	 * Recovers the block with the public exponent, pads it to keySize, and checks it against the
	 * exact layout emsaEncode writes. For keySize 128, a 19-byte prefix and a 32-byte value,
	 * messageOffset is 76: FF at 2..75, zero at 76, prefix at 77..95, value at 96..127.
	 */
	public final boolean verifyPkcs1Signature(byte[] value, byte[] hashPrefix, byte[] signature,
	boolean encodeRawMessages) throws FormatException {
		// EMSA-PKCS1-v1_5-VERIFY
		if (value == null)
			throw new InvalidDataException(StringDecoder.resolve("", 2));
		if (signature == null)
			throw new InvalidDataException(StringDecoder.resolve("", -31));
		// Unlike emsaEncode, this has no empty-prefix guard, so hashPrefix must contain at least
		// one byte.
		if (value.length != hashPrefix[hashPrefix.length - 1])
			throw new FormatException(StringDecoder.resolve("", 109));
		if (modulus == null)
			throw new FormatException(StringDecoder.resolve("", 6));

		int keySize = (modulus.bitLength() + 7) / 8;
		if (keySize < hashPrefix.length + value.length + 11)
			throw new FormatException(StringDecoder.resolve("", 5));

		byte[] em = leftPad(applyPrivateKey(signature), keySize);
		if (em[0] != 0 || em[1] != 1)
			return false;
		int messageOffset = keySize - hashPrefix.length - value.length - 1;
		for (int i = 2; i < messageOffset; i++) {
			if (em[i] != (byte) 0xff)
				return false;
		}
		// For the emptyLabel marker, messageOffset counts the marker's single byte. The code
		// therefore expects one more FF followed by the zero separator, which puts the value at
		// keySize - value.length, the same position emsaEncode uses.
		if (hashPrefix != emptyLabel) {
			if (em[messageOffset++] != 0)
				return false;
			for (int i = 0; i < hashPrefix.length; i++) {
				if (hashPrefix[i] != em[messageOffset + i])
					return false;
			}
			messageOffset += hashPrefix.length;
		} else {
			if (em[messageOffset++] != (byte) 0xff)
				return false;
			if (em[messageOffset++] != 0)
				return false;
		}
		for (int i = 0; i < value.length; i++) {
			if (value[i] != em[messageOffset + i])
				return false;
		}
		return true;
	}

}

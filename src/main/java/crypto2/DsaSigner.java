/*
 * Holds DSA domain parameters and a key pair, creates or imports them, and checks signatures over
 * an already computed hash. generateKeyPair builds p, q, g, x and y from blockSize, but only while
 * no generator is present, and then exports the values as unsigned byte arrays. importKey loads
 * the same arrays and derives y from x when y is absent. verify checks the algorithm name and
 * hands over to verifySignature, which reads r and s either from DER or from plain concatenation.
 * A key must be generated or imported before verification.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class DsaSigner extends CipherParams {
	public static BigInteger TWO = BigInteger.valueOf(2L);
	/**
	 * Modulus p.
	 */
	public BigInteger prime;
	/**
	 * Subgroup order q; r and s must lie below it, and hashes are cut to its bit length.
	 */
	public BigInteger order;
	/**
	 * Generator g; when it is non-null, generateKeyPair skips generation, and while it is null,
	 * verifySignature refuses to run.
	 */
	public BigInteger generator;
	public BigInteger publicValue;
	public BigInteger privateKey;
	/**
	 * When set, importKey rejects any modulus whose bit length lies outside keySpecs.
	 */
	public boolean checkSize;
	public int subgroupBits;

	public DsaSigner() {
		new Sha1Digest();
		prime = null;
		order = null;
		generator = null;
		publicValue = null;
		privateKey = null;
		checkSize = false;
		subgroupBits = 0;
		checkSize = false;
		// Accepted modulus sizes run from 512 to 4096 bits in steps of 64; the default modulus is
		// 1024 bits.
		keySpecs = new IntTriple[1];
		keySpecs[0] = new IntTriple(512, 4096, 64);
		this.blockSize = 1024;
	}

	public DsaKeyParams generateKeyPair(boolean includePrivate)
			throws FormatException {
		if (generator == null) {
			final Random random = new SecureRandom();
			int subgroupSize;
			// The subgroup size follows the modulus: 160 bits below 2048 and 256 bits from 2048
			// up, so 1024 gives 160. An out-of-range size gives 0, and then TWO.pow(-1) below
			// throws ArithmeticException.
			if (blockSize < 512 || blockSize > 4096 || blockSize % 64 != 0) {
				subgroupSize = 0;
			} else if (blockSize < 2048) {
				subgroupSize = 160;
			} else {
				subgroupSize = 256;
			}
			// These bounds give p exactly blockSize bits and q exactly subgroupSize bits; for
			// 1024, p lies in 2^1023 to 2^1024-1.
			final BigInteger min2 = TWO.pow(blockSize - 1);
			final BigInteger max2 = TWO.pow(blockSize).subtract(BigInteger.ONE);
			final BigInteger min3 = TWO.pow(subgroupSize - 1);
			final BigInteger max3 = TWO.pow(subgroupSize).subtract(BigInteger.ONE);
			// q is chosen first and p is then searched with the arguments ONE and order; the pair
			// is drawn again whenever no p comes back.
			do {
				order = CryptoUtil.findRandomPrime(min3, max3, BigInteger.ZERO,
						BigInteger.ONE, random);
				prime = CryptoUtil.findRandomPrime(min2, max2, BigInteger.ONE, order,
						random);
			} while (prime == null);
			BigInteger i;
			BigInteger max4 = prime.subtract(BigInteger.ONE);
			// g is h^((p-1)/q) mod p for the first h from 2 upward whose result exceeds 1. For
			// example, p=23 and q=11 give exponent 2, and h=2 gives g=4.
			final BigInteger exponent = (prime.subtract(BigInteger.ONE)).divide(order);
			for (i = TWO; i.compareTo(max4) < 0; i = i.add(BigInteger.ONE)) {
				generator = i.modPow(exponent, prime);
				if (generator.compareTo(BigInteger.ONE) > 0) {
					break;
				}
			}
			// x is drawn with subgroupSize random bits and drawn again until 0 < x < q.
			for (privateKey = new BigInteger(subgroupSize, random); !(BigInteger.ZERO
					.compareTo(privateKey) < 0 && order.compareTo(privateKey) > 0); privateKey = new BigInteger(
					subgroupSize, random)) {
			}
			publicValue = generator.modPow(privateKey, prime);
		}
		// The export runs even when nothing was generated, so after importKey it returns the
		// imported values; x is included only when includePrivate is true.
		final DsaKeyParams params = new DsaKeyParams();
		params.p = CryptoUtil.toUnsignedBytes(prime);
		params.q = CryptoUtil.toUnsignedBytes(order);
		params.g = CryptoUtil.toUnsignedBytes(generator);
		if (publicValue != null) {
			params.y = CryptoUtil.toUnsignedBytes(publicValue);
		}
		if (includePrivate) {
			params.x = CryptoUtil.toUnsignedBytes(privateKey);
		}
		return params;
	}

	public void importKey(final DsaKeyParams params) throws FormatException {
		// p and q are rejected when missing or when the low 32 bits of their value are zero. g is
		// rejected when missing, and the key when neither y nor x is given.
		if (params.p == null || new BigInteger(1, params.p).intValue() == 0
				|| params.q == null
				|| new BigInteger(1, params.q).intValue() == 0
				|| params.g == null
				|| (params.y == null && params.x == null)) {
			throw new FormatException(StringDecoder.decode("", 4));
		}
		final BigInteger p = new BigInteger(1, params.p);
		final BigInteger q = new BigInteger(1, params.q);
		if (this.checkSize && !CryptoUtil.matchesRange(keySpecs, p.bitLength())) {
			CryptoUtil.throwRangeError(keySpecs);
		}
		this.blockSize = p.bitLength();
		this.prime = p;
		this.order = q;
		this.generator = new BigInteger(1, params.g);
		// Values absent from params keep their earlier contents, so a missing x leaves any earlier
		// private key in place; a missing y is recomputed as g^x mod p.
		if (params.y != null) {
			this.publicValue = new BigInteger(1, params.y);
		}
		if (params.x != null) {
			this.privateKey = new BigInteger(1, params.x);
		}
		if (params.y == null) {
			this.publicValue = this.generator.modPow(this.privateKey, this.prime);
		}
	}

	public boolean verify(final byte[] hash, final String algorithm,
			final byte[] signature) throws FormatException {
		if (hash == null) {
			throw new InvalidDataException(StringDecoder.decode("", 5));
		}
		// A null name, or one outside the fixed list, raises FormatException; a listed name does
		// not otherwise change how the signature is checked.
		if (algorithm != null
				&& (algorithm.equals(StringDecoder.decode("", 119))
						|| algorithm.equals(StringDecoder.decode("", -8))
						|| algorithm.equals(StringDecoder.decode("", 689))
						|| algorithm.equals(StringDecoder.decode("", -52))
						|| algorithm.equals(StringDecoder.decode("", 112))
						|| algorithm.equals(StringDecoder.decode("", 7))
						|| algorithm.equals(StringDecoder.decode("", 5))
						|| algorithm.equals(StringDecoder.decode("", 60))
						|| algorithm.equals(StringDecoder.decode("", 76))
						|| algorithm.equals(StringDecoder.decode("", 98)) || algorithm
							.equals(StringDecoder.decode("", 6)))) {
			return this.verifySignature(hash, signature);
		}
		throw new FormatException(StringDecoder.decode("", -5));
	}

	public boolean verifySignature(final byte[] hash, final byte[] signature)
			throws FormatException {
		if (hash == null) {
			throw new InvalidDataException(StringDecoder.decode("", 4));
		}
		if (signature == null) {
			throw new InvalidDataException(StringDecoder.decode("", 5));
		}
		if (this.generator == null) {
			throw new FormatException(StringDecoder.decode("", 3));
		}
		// A signature shorter than the smaller of the hash length and q's byte length fails at
		// once; a 20-byte hash with a 160-bit q needs at least 20 bytes.
		if (signature.length < Math.min(hash.length, (this.order.bitLength() + 7) / 8)) {
			return false;
		}
		// DER form is SEQUENCE { INTEGER r, INTEGER s }; otherwise r and s are concatenated
		boolean isDer = false;
		// Counted as DER when it starts with 0x30, the sequence length fits, an INTEGER tag 0x02
		// follows, and a second 0x02 comes right after r with its length ending inside the array.
		// For example, 30 06 02 01 05 02 01 07 passes with the s tag at index 5.
		if (signature.length >= 6 && signature[0] == 48) {
			final int seqLength = signature[1] & 0xFF;
			if (seqLength + 1 <= signature.length && signature[2] == 2) {
				final int rLength = signature[3];
				final int sTagPos = (rLength & 0xFF) + 1 + 3;
				if (sTagPos < signature.length && signature[sTagPos] == 2) {
					final int sLength = signature[sTagPos + 1] & 0xFF;
					if (sTagPos + 1 + sLength < signature.length) {
						isDer = true;
					}
				}
			}
		}
		byte[] rBytes = null;
		byte[] sBytes;
		if (isDer) {
			int pos = 3;
			// Length bytes are read signed, so a zero length or any length byte of 0x80 or above
			// makes the check return false. The declared length must equal both integers plus four
			// tag and length bytes; the example gives 1+1+4=6.
			final int declaredLength = signature[1];
			final int rSize = signature[pos++];
			if (rSize <= 0) {
				return false;
			}
			rBytes = new byte[rSize];
			System.arraycopy(signature, pos, rBytes, 0, rBytes.length);
			final int sLengthPos = (pos += rBytes.length) + 1;
			final int sSize = signature[sLengthPos];
			if (sSize <= 0) {
				return false;
			}
			sBytes = new byte[sSize];
			System.arraycopy(signature, sLengthPos + 1, sBytes, 0, sBytes.length);
			if (declaredLength != sBytes.length + rBytes.length + 1 + 1 + 1 + 1) {
				return false;
			}
		} else {
			// r and s have the same length
			rBytes = new byte[signature.length / 2];
			System.arraycopy(signature, 0, rBytes, 0, rBytes.length);
			final int remaining = signature.length - rBytes.length;
			// The remainder is zero only for an empty signature, which can reach here when the
			// hash is empty.
			if (remaining <= 0) {
				return false;
			}
			sBytes = new byte[remaining];
			System.arraycopy(signature, rBytes.length, sBytes, 0,
					signature.length - rBytes.length);
		}
		final BigInteger r = new BigInteger(1, rBytes);
		final BigInteger s = new BigInteger(1, sBytes);
		// Both r and s must lie strictly between 0 and q.
		if (BigInteger.ZERO.compareTo(r) >= 0 || this.order.compareTo(r) <= 0) {
			return false;
		}
		if (BigInteger.ZERO.compareTo(s) >= 0 || this.order.compareTo(s) <= 0) {
			return false;
		}
		// DSA check: w = s^-1 mod q, u1 = H·w mod q, u2 = r·w mod q, and v = (g^u1·y^u2 mod p) mod
		// q; the signature is accepted when v equals r.
		final BigInteger hashValue = hashValue(hash);
		final BigInteger w = s.modInverse(this.order);
		final BigInteger u1 = hashValue.multiply(w).mod(this.order);
		final BigInteger u2 = r.multiply(w).mod(this.order);
		final BigInteger v1 = this.generator.modPow(u1, this.prime);
		final BigInteger v = this.publicValue.modPow(u2, this.prime)
				.multiply(v1).mod(this.prime).mod(this.order);
		return v.equals(r);
	}

	/** The hash as a number; a hash longer than the order counts with its leftmost order-length bits. */
	public BigInteger hashValue(final byte[] hash) {
		// For example, a 32-byte hash with a 160-bit q is shifted right by 96 bits.
		return new BigInteger(1, hash).shiftRight(Math.max(0, hash.length * 8 - this.order.bitLength()));
	}

	static {
		DsaSigner.TWO.pow(160);
	}
}

/*
 * Stream cipher configuration holding key, IV, round count, counter and stream index. Each request
 * for an encryptor or decryptor builds a new object from these values. Keys and IVs are filled
 * with random bytes sized from keySize and ivSize in bits, so 512 bits gives a 64-byte key and 256
 * bits gives a 32-byte IV.
 */
package crypto2;

import app.StringDecoder;

public class Salsa20Config extends AbstractCurveAlgorithm {
	public long counter;
	public int rounds;
	public int streamIndex;

	public Salsa20Config() {
		this.counter = 0L;
		this.rounds = 0;
		this.streamIndex = 1;
		ivSizeRanges = new IntTriple[1];
		// IV sizes run from 128 to 256 bits in steps of 128, so only 128 or 256; the block size is
		// fixed at 512.
		ivSizeRanges[0] = new IntTriple(128, 256, 128);
		blockSizeRanges = new IntTriple[1];
		blockSizeRanges[0] = new IntTriple(512, 512, 0);
		blockSize = 512;
		keySize = 512;
		ivSize = 256;
		rounds = 20;
		padding = 1;
	}

	public void setRounds(final int rounds) throws FormatException {
		// Only 8, 12 or 20 rounds are accepted; any other count leaves rounds unchanged and
		// throws.
		if (rounds == 8 || rounds == 12 || rounds == 20) {
			this.rounds = rounds;
			return;
		}
		throw new FormatException(StringDecoder.decode("", 12));
	}

	@Override
	public void setKey(final byte[] keyBytes) {
		// Cloning keeps later changes to the caller's array out of the stored key; a null array
		// throws NullPointerException.
		this.key = keyBytes.clone();
	}

	@Override
	public void generateIv() throws FormatException {
		setIv(CryptoUtil.randomBytes(this.ivSize / 8));
	}

	@Override
	public void generateKey() throws FormatException {
		setKey(CryptoUtil.randomBytes(keySize / 8));
	}

	@Override
	public StreamCipher createEncryptor(final byte[] keyBytes,
			final byte[] ivBytes) throws FormatException {
		// The encryptor and decryptor receive identical settings, including tagSize and padding
		// from this configuration.
		return new KeyedCipher2(keyBytes, ivBytes, this.tagSize, this.padding,
				this.counter, this.rounds, this.streamIndex);
	}

	@Override
	public StreamCipher createDecryptor(final byte[] keyBytes,
			final byte[] ivBytes) throws FormatException {
		return new CipherStream2(keyBytes, ivBytes, this.tagSize, this.padding,
				this.counter, this.rounds, this.streamIndex);
	}
}

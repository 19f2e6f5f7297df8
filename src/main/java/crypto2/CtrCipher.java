/*
 * Byte-oriented stream cipher that schedules an Rc4Cipher with the key and sets streaming. Because
 * streaming is set, the base update always routes data to processCtr. processBlock applies the
 * keystream to iv.
 */
package crypto2;

public class CtrCipher extends BlockCipherMode2 {

	@Override
	public void processBlock() throws Exception {
		SymmetricCipher.applyKeystream(this.iv, this.cipherState);
	}

	public Rc4Cipher cipherState;

	public CtrCipher(byte[] key, byte[] iv, int padding, int mode) {
		super(iv, 8, 8, padding, mode, 8);
		this.cipherState = new Rc4Cipher();
		Rc4Cipher candidate = this.cipherState;
		if (Integer.parseInt("0") == 0) {
			candidate.scheduleKey(key);
		}
		if (Integer.parseInt("0") == 0) {
			this.streaming = true;
		}
	}
}

/*
 * A BlockCipherMode2 whose block step runs TeaCipher.encipher on the inherited iv, using four
 * words loaded from the constructor's in array.
 */
package crypto2;

public class KeyedCipher extends BlockCipherMode2 {

	public int[] state = new int[4];
	
	public KeyedCipher(byte[] in, byte[] out, int type, int count, int stateLen) {
		// out serves as the buffer and its length fills both size arguments.
		super(out, out.length, out.length, type, count, stateLen);
		TeaCipher.loadWords(in, state);
	}
	
	@Override
	public void processBlock() throws Exception {
		TeaCipher.encipher(iv, state, 32);
	}

}

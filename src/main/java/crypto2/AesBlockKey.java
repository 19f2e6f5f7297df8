/*
 * Block mode whose step runs TeaCipher.encipher on the parent's iv, keyed by words loaded from k
 * into this class's own iv field, for the given rounds.
 */
package crypto2;

public class AesBlockKey extends BlockCipherMode2
{
    public int[] iv = new int[4];
	public int rounds = 32; 
	
    public AesBlockKey(byte[] k, byte[] src, int srcOffset, int dst, int rounds, int reverseKey)
    {
        super(src, 8, 8, srcOffset, dst, reverseKey);
        TeaCipher.loadWords(k, iv);
		this.rounds = rounds;
    }
	
	@Override
	public void processBlock()  throws Exception
    {
      TeaCipher.encipher(super.iv, this.iv, rounds);
    }
}

/*
 * Pairs a sixteen-int word array with a fresh CipherState; neither is set up further here.
 */
package crypto2;

public class CodecState2
{
    public int[] words = new int[16];
    public CipherState state = new CipherState();

    public CodecState2()
    {
        super();
    }

}

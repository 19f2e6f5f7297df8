package crypto2;

public class CodecState2
{
    public int[] words = new int[16];
    public StateHolder state = new StateHolder();

    public CodecState2()
    {
        super();
    }

}

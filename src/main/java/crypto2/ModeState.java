package crypto2;

public class ModeState {
    public int offset = 0;
    public int length = 0;
    public int count = 0;
    public TextBuffer inBuffer = new TextBuffer();
    public StringList outBuffer = new StringList();
    public Accumulator tempBuffer = new Accumulator();
}

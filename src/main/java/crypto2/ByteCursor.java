package crypto2;

/**
 * An encoded element as BerStream.encode gives it: its bytes, and the offset at which an
 * indefinite-length content may still be continued (0 when there is none).
 */
public class ByteCursor {
    public byte[] bytes = new byte[0];
    public int position = 0;
}

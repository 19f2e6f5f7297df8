/*
 * Groups three byte buffers, either three new ones or the three given, stored in order as first,
 * second and third.
 */
package crypto2;

public class KeyTriple2 {
    public ByteBuffer2 first;
    public ByteBuffer2 second;
    public ByteBuffer2 third;

    public KeyTriple2() {
        first = new ByteBuffer2();
        second = new ByteBuffer2();
        third = new ByteBuffer2();
    }

    public KeyTriple2(ByteBuffer2 A, ByteBuffer2 B, ByteBuffer2 C) {
        first = A;
        second = B;
        third = C;
    }

}

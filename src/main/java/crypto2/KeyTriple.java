/*
 * Groups three ByteBuffer2 instances, each created new by the constructor.
 */
package crypto2;

public class KeyTriple {
	public ByteBuffer2 first;
	public ByteBuffer2 second;
	public ByteBuffer2 third;

	public KeyTriple() {
		this.first = new ByteBuffer2();
		this.second = new ByteBuffer2();
		this.third = new ByteBuffer2();
	}
}

/*
 * Groups four separate ByteBuffer2 instances, each created at construction and publicly reachable.
 */
package crypto2;

public class BufferSet {
   public ByteBuffer2 bufferA = new ByteBuffer2();
   public ByteBuffer2 bufferB = new ByteBuffer2();
   public ByteBuffer2 bufferC = new ByteBuffer2();
   public ByteBuffer2 bufferD = new ByteBuffer2();
}

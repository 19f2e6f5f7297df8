/*
 * Holds four ByteBuffer2 instances, named read, write, control and stats, each created with the
 * object.
 */
package crypto2;

/**
 * Group of four buffers
 */
public class ChannelSet
{

    public ByteBuffer2 readChannel = new ByteBuffer2();

    public ByteBuffer2 writeChannel = new ByteBuffer2();

    public ByteBuffer2 controlChannel = new ByteBuffer2();

    public ByteBuffer2 statsChannel = new ByteBuffer2();

}

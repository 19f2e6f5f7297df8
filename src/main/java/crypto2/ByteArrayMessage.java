package crypto2;

public class ByteArrayMessage extends TlvElement
{
    
    public ByteArrayMessage()
    {
        // Both constructors use tag 3, which encode passes to writeBitString.
        this.tag = 3;
    }

    public ByteArrayMessage(final byte[] contents)
    {
        this.tag = 3;
        this.content = contents;
    }

    /**
     * Write primitive contents to output stream
     * @param  out  Target stream
     */
    public void encode(final BerStream out) throws ProtocolException
    {
        // The content array is written as given; with the no-argument constructor it stays unset
        // until assigned.
        out.writeBitString(content, tag);
    }

}

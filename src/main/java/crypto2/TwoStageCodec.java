/*
 * Encodes and decodes a tag-48 construct holding two TwoByteEncoder values, a header and then a
 * payload. Both are written into a temporary stream that is wrapped under this element's tag.
 */
package crypto2;

/**
 *  Sequence of two elements
 */
public class TwoStageCodec extends TlvElement
{
    public TwoStageCodec()
    {
        this.tag = 48;
    }


    public TwoByteEncoder headerCodec;
    public TwoByteEncoder payloadCodec;

    {
        // The instance initializer creates both codecs, so they exist before any encode or decode
        // call.
        headerCodec = new TwoByteEncoder();
        payloadCodec = new TwoByteEncoder();
    }

    /**
     * Write primitive contents to output stream
     * @param  out  Target stream
     */
    public void encode(final BerStream out) throws ProtocolException
    {
        BerStream tempStream = new BerStream();

        this.headerCodec.encode(tempStream);
        this.payloadCodec.encode(tempStream);
        tempStream.outerTag = this.tag;

        out.writeEncoded(tempStream.encode());
    }

    public int decodeContent(byte[] in, int initOffset)
    {
        int offset = this.headerCodec.decodeAt(in, initOffset);
        // If the header is incomplete, the offset reached is returned and the payload is not
        // touched.
        if (!this.headerCodec.complete)
            return (offset);

        offset = this.payloadCodec.decodeAt(in, offset);
        if (!this.payloadCodec.complete)
            return (offset);
        return (readEndOfContents(in, offset));
    }

}

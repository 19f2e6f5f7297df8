/*
 * Encodes and decodes a constructed element with tag 0x30, made of a header, a body and a trailer,
 * always in that order.
 */
package crypto2;

public class EncodedSequence extends TlvElement
{
    public BlockHolder header = new BlockHolder();
    public DefaultBody body = new DefaultBody();
    public BodyEncoder trailer = new BodyEncoder();

    public EncodedSequence()
    {
        tag = 0x30;
        trailer = new BodyEncoder(null);
    }

    @Override
    public void encode(BerStream b) throws ProtocolException
    {
        // The three parts are encoded into a separate stream first, so that stream can wrap them
        // under the outer tag.
        BerStream b2 = new BerStream();
        header.encode(b2);
        body.encode(b2);
        trailer.encode(b2);
        b2.outerTag = tag;
        b.writeEncoded(b2.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int offset)
    {
        // An incomplete part stops decoding and returns the offset reached so far; the
        // end-of-contents marker is read only after all three parts are complete.
        offset = header.decodeAt(buffer, offset);
        if (!header.complete)
            return offset;
        offset = body.decodeAt(buffer, offset);
        if (!body.complete)
            return offset;
        offset = trailer.decodeAt(buffer, offset);
        if (!trailer.complete)
            return offset;
        return readEndOfContents(buffer, offset);
    }
}

/*
 * Encodes and decodes a constructed element that holds a content-type identifier followed by
 * optional content. Encoding writes the identifier, and then the content if it is enabled, into a
 * frame wrapped in this element's tag. Decoding reads the identifier and uses the remaining length
 * or an end-of-contents marker to decide whether content follows. It then hands that content to a
 * parser chosen by the identifier's value.
 */
package crypto2;

import app.StringDecoder;

public class BodyEncoder extends TlvElement
{
    public ObjectIdentifier contentType = new ObjectIdentifier();

    public ChainedStage content = new ChainedStage(160);

    public BodyEncoder()
    {
        tag = 48;
    }

    public BodyEncoder(
        Marker filter)
    {
        tag = 48;
    }

    @Override
    public void encode(
        BerStream sink)
        throws ProtocolException
    {
        BerStream frame = new BerStream();
        contentType.encode(frame);

        if (content.enabled)
        {
            content.encode(frame);
        }

        frame.outerTag = tag;
        sink.writeEncoded(frame.encode());
    }

    @Override
    public int decodeContent(
        byte[] body,
        int offset)
    {
        int headerLen = contentType.decodeAt(body, offset);

        if (!contentType.complete)
        {
            // An incomplete identifier means the input ran short, so the position reached so far
            // is returned and the content is left alone.
            return headerLen;
        }

        int totalLen = contentType.headerLength + contentType.contentLength;

        if (indefinite)
        {
            if (headerLen + 1 >= body.length)
            {
                return headerLen;
            }
            // two zero bytes mark the end of the contents
            if (readByte(body, headerLen) == 0 && readByte(body, headerLen + 1) == 0)
            {
                content.enabled = false;
            }
        }
        else if (totalLen >= contentLength)
        {
            content.enabled = false;
        }

        if (content.enabled)
        {
            // Each known identifier selects its own content parser. Any other identifier raises
            // error code 224 with the identifier appended.
            if (contentType.oid.equals(StringDecoder.decode("", 176 / 32)))
            {
                headerLen = content.processWith(body, headerLen, new RecordNode());
            }
            else if (contentType.oid.equals(StringDecoder.decode("", 120 + 58)))
            {
                headerLen = content.processWith(body, headerLen, new SectionCodec(null));
            }
            else if (contentType.oid.equals(StringDecoder.decode("", 522 / 173)))
            {
                headerLen = content.processWith(body, headerLen, new FilterProcessor(null));
            }
            else if (contentType.oid.equals(StringDecoder.decode("", 31 * 39)))
            {
                headerLen = content.processWith(body, headerLen, new EncodedSequence());
            }
            else if (contentType.oid.equals(StringDecoder.decode("", 45 * 51)))
            {
                headerLen = content.processWith(body, headerLen, new FramedElement());
            }
            else if (contentType.oid.equals(StringDecoder.decode("", 76 + 72)))
            {
                headerLen = content.processWith(body, headerLen, new PaddingCipher());
            }
            else
            {
                throw new ProtocolException(224, StringDecoder.decode("", 3) + contentType.oid);
            }
        }

        // The end-of-contents step runs both when there was no content and when the content parser
        // has completed.
        if (!content.enabled || content.complete)
        {
            headerLen = readEndOfContents(body, headerLen);
        }

        return headerLen;
    }
}

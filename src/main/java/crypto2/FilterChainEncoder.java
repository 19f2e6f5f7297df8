/*
 * Encodes and decodes a BER sequence tagged 0x30 that holds three required fields, an optional
 * element tagged 0xa0, and any trailing bytes, which are kept raw in pending. decodeContent reads
 * the fields in order and returns the offset reached whenever a field is not complete. headerDone
 * records that the optional element's presence has been settled. encode writes the fields back in
 * the same order and appends pending unchanged.
 */
package crypto2;

public class FilterChainEncoder extends TlvElement
{
    public BlockHolder literalFilter = new BlockHolder();
    public FallbackCipher zeroRunFilter = new FallbackCipher();
    public CipherBase2 hashFilter = new CipherBase2();
    public SequenceNode headerFilter = new SequenceNode();
    public byte[] pending = null;
    public boolean headerDone = false; // true if we already made decisions about header

    public FilterChainEncoder()
    {
        super();
        tag = 0x30;
        // The optional element counts as absent until decoding sees its 0xa0 tag or a caller sets
        // present.
        headerFilter.present = false;
        headerFilter.tag = 0xa0;
    }

    @Override
    public void encode(BerStream out) throws ProtocolException
    {
        BerStream bo = new BerStream();
        literalFilter.encode(bo);
        zeroRunFilter.encode(bo);
        hashFilter.encode(bo);
        if (headerFilter.present)
        {
            headerFilter.tag = 0xa0;
            headerFilter.encode(bo);
        }
        if (pending != null)
        {
            // Unparsed trailing content is written back as is, after the optional element.
            bo.writeRaw(pending);
        }
        bo.outerTag = tag;
        out.writeEncoded(bo.encode());
    }

    @Override
    public int decodeContent(byte[] data, int offset)
    {
        // contentLength is the size of this element's contents, so contentEnd is the first index
        // past them.
        int contentEnd = offset + this.contentLength;
        offset = literalFilter.decodeAt(data, offset);
        if (!literalFilter.complete)
        {
            return offset;
        }
        offset = zeroRunFilter.decodeAt(data, offset);
        if (!zeroRunFilter.complete)
        {
            return offset;
        }
        offset = hashFilter.decodeAt(data, offset);
        if (!hashFilter.complete)
        {
            return offset;
        }
        // When the three fields fill the content exactly, there is no optional element and no
        // trailing bytes.
        if (offset == contentEnd)
        {
            // content fully consumed
            return readEndOfContents(data, offset);
        }
        if (!headerDone)
        {
            // Presence is decided by looking at the next byte's tag; if no byte is available yet,
            // the decision waits and the current offset is returned.
            if (offset < data.length)
            {
                if ((data[offset] & 255) == 0xa0)
                {
                    headerFilter.present = true;
                }
                headerDone = true;
            }
            else
            {
                return offset;
            }
        }
        if (headerFilter.present)
        {
            offset = headerFilter.decodeAt(data, offset);
        }
        // keep the remaining content bytes
        if (offset < contentEnd && contentEnd <= data.length)
        {
            pending = Base64Utils.sliceBytes(data, offset, contentEnd - offset);
            offset = contentEnd;
        }
        return readEndOfContents(data, offset);
    }
}

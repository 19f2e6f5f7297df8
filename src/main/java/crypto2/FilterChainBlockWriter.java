/*
 * Encodes a BER element tagged 0x31 whose children must all be FrameDecoder instances. Each child
 * is encoded into a temporary stream, which is then wrapped under the tag and written out. Any
 * other child type stops encoding with a ProtocolException, and decoding creates FrameDecoder
 * children through createChild.
 */
package crypto2;

import app.StringDecoder;

public class FilterChainBlockWriter extends AbstractCompositeStage
{

    public FilterChainBlockWriter()
    {
        super();
        tag = 0x31;
    }

    @Override
    public void encode(BerStream bo) throws ProtocolException
    {
        BerStream builder = new BerStream();
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) instanceof FrameDecoder)
            {
                ((FrameDecoder)children.get(i)).encode(builder);
            }
            else
            {
                throw new ProtocolException(222, StringDecoder.decode("", 6));
            }
        }
        builder.outerTag = tag;
        bo.writeEncoded(builder.encode());
    }

    @Override
    public TlvElement createChild()
    {
        return new FrameDecoder();
    }
}

package crypto2;

import strings.StringCodec;

/**
 * SET OF container
 */
public class ElementListMessage extends AbstractCompositeStage
{
    public ElementListMessage()
    {
        this.tag = 49;
    }

    /**
     * Write primitive contents to output stream
     * @param  out  Target stream
     */
    public void encode(final BerStream out) throws ProtocolException
    {
        BerStream tempStream = new BerStream();
        for (int i = 0; i < this.children.size(); ++i)
        {
            // Every child must be an Asn1Type; otherwise encoding stops with error 222.
            if (!(children.get(i) instanceof Asn1Type))
                throw new ProtocolException(222, StringCodec.decode(5, "Q\u007fwm)|j`djndx}}4pdewk:rr=[gtdlgaaEbz}cmeno{ubS}pVselp|r\u007f|jz3o"));  //$NON-NLS-1$
            // The cast is to ChainDecoder, which is stricter than the check above.
            ChainDecoder element = (ChainDecoder)children.get(i);
            element.encode(tempStream);
        }
        // Children are encoded into a temporary stream first so the outer tag 49 wraps their total
        // length.
        tempStream.outerTag = this.tag;
        out.writeEncoded(tempStream.encode());
    }

    public Asn1Type createChild()
    {
        return (new ChainDecoder());
    }

}

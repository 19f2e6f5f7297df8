package crypto2;

import app.StringDecoder;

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
            // Every child must be a TlvElement; otherwise encoding stops with error 222.
            if (!(children.get(i) instanceof TlvElement))
                throw new ProtocolException(222, StringDecoder.decode(5, "Q\u007fwm)|j`djndx}}4pdewk:rr=[gtdlgaaEbz}cmeno{ubS}pVselp|r\u007f|jz3o"));  //$NON-NLS-1$
            // The cast is to CertHolder2, which is stricter than the check above.
            CertHolder2 element = (CertHolder2)children.get(i);
            element.encode(tempStream);
        }
        // Children are encoded into a temporary stream first so the outer tag 49 wraps their total
        // length.
        tempStream.outerTag = this.tag;
        out.writeEncoded(tempStream.encode());
    }

    public TlvElement createChild()
    {
        return (new CertHolder2());
    }

}

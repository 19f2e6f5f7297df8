/*
 * Encodes all children, in list order, into one constructed element tagged 0x31 (a DER SET) and
 * appends it to the parent; any child that is not a MessageCodec aborts encoding.
 */
package crypto2;

import app.StringDecoder;

public class SequenceElement extends AbstractCompositeStage
{

    public SequenceElement()
    {
        this.tag = 0x31;

    }

    @Override
    public void encode(BerStream root) throws ProtocolException
    {
        BerStream seqEnc = new BerStream();

        for (int i = 0; i < this.children.size(); i++)
        {
            if (!(this.children.get(i) instanceof MessageCodec))
            {
                throw new ProtocolException(222, StringDecoder.decode(33, ""));
            }
            MessageCodec enc = Integer.parseInt("0") != 0 ? null : (MessageCodec) this.children.get(i);

            enc.encode(seqEnc);
        }
        seqEnc.outerTag = this.tag;
        root.writeEncoded(seqEnc.encode());
    }


    @Override
    public TlvElement createChild() {
        // New children are MessageCodec, so they pass the check in encode.
        return new MessageCodec();
    }
}

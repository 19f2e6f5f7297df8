/*
 * Encodes a constructed element with tag 0x31 whose children must all be PairedEncoder instances;
 * createChild supplies PairedEncoder, so decoded children pass that check.
 */
package crypto2;

import app.StringDecoder;

// a sequence of PairedEncoder elements
public class SequenceList extends AbstractCompositeStage 
{

	public SequenceList()
	{
		tag = 0x30 + 1;
	}

    @Override
    public void encode(BerStream b) throws ProtocolException
    {
    	BerStream inner;
    	
        inner = new BerStream();
        for(int i = 0; i < children.size(); i++)
        {
        	// Any other child stops encoding with ProtocolException code 222 before anything is
        	// written to b.
        	if (!(children.get(i) instanceof PairedEncoder))
        		throw new ProtocolException(222, StringDecoder.decode("", 88)); 
            ((PairedEncoder) children.get(i)).encode(inner);
        }
        inner.outerTag = tag;
        b.writeEncoded(inner.encode());
    }

    @Override
    public TlvElement createChild()
	{
    	return new PairedEncoder();
	}

}

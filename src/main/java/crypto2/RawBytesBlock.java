/*
 * Keeps an element's bytes verbatim. On decoding, the Finisher finds where the element ends and
 * the consumed bytes are kept; on encoding, they are written back unchanged.
 */
package crypto2;

public class RawBytesBlock extends TlvElement
{
    public byte[] data = null;
    public Finisher tailBlock = new Finisher();
    
    @Override
    public void encode(BerStream b) throws ProtocolException
    {
    	if(data != null) b.writeRaw(data);
        else tailBlock.encode(b);
    }


    @Override
    public int decodeAt(byte[] buffer,int offset) throws ProtocolException
    {
    	byte[] buf;

    	if(complete) return offset;

    	int pos = tailBlock.decodeAt(buffer, offset);

    	// Ranges consumed on repeated calls are joined. With 4 stored bytes and a chunk from
    	// offset 10 to pos 16, data grows to 10 bytes.
    	if(data == null)
    	{
            data = Base64Utils.sliceBytes(buffer, offset, pos - offset);
    	}
    	else
    	{
            // append the newly decoded bytes to the data read so far
            buf = new byte[pos - offset + data.length];
            System.arraycopy(data, 0, buf, 0, data.length);
            
            System.arraycopy(buffer, offset, buf, data.length, pos - offset);
            data = buf;
    	}
    	
        complete = tailBlock.complete;
        return pos;
    }


}

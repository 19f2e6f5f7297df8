/*
 * Decodes a tag-48 sequence of a header and a trailer, then turns the trailer's bytes into a
 * nested element held in current. decodeContent reads the header first, then the trailer. It
 * strips the trailer's leading byte and picks the nested type from the header's OID. Two OIDs
 * decode the bytes into a structured element; three others wrap them raw in a ByteArrayMessage,
 * and any other OID throws ProtocolException 225. encode writes only header and trailer, so
 * current is never re-encoded.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

public class PacketDecoder extends TlvElement {

	public ChainedCoder header = new ChainedCoder();

	public ByteArrayMessage trailer = new ByteArrayMessage();
        
	/**
	 * Null until a decode gets past the OID check; an early return for incomplete input leaves the
	 * previous value in place.
	 */
	public TlvElement current = null;


	public PacketDecoder() {
		tag = 48;
	}

        @Override 
	public void encode(BerStream outStream) throws ProtocolException
	{
		BerStream buf = new BerStream();
                 
		header.encode(buf);

		trailer.encode(buf);

		buf.outerTag = tag;
		outStream.writeEncoded(buf.encode());

	}

        @Override
	public int decodeContent(byte[] input, int offset)
	{
		// If the input ends inside the header or trailer, the offset reached so far is returned
		// with no further checks, and decoding can resume later.
		offset = header.decodeAt(input, offset);
		if (! header.complete) {
			return offset;
		}

		offset = trailer.decodeAt(input, offset);
		if (! trailer.complete) {
			return offset;
		}
                      
                // The trailer must start with a zero byte; the remaining bytes hold the nested element
                if (trailer.content == null || trailer.content.length == 0
                        || trailer.content[0] != 0) {
                       throw new ProtocolException(225,
                                            StringDecoder.decodeString("\u001d'8./\")!9+77t%#5409{78'\u007ffnpneq(",-24));
                }
                        // The array is one byte shorter than the trailer content. For example,
                        // content {0, 5, 6} yields {5, 6}, and a lone zero byte yields an empty
                        // array.
                        byte[] result = new byte[trailer.content.length - 1]; 
                        System.arraycopy(trailer.content, 1, result, 0, result.length);
                                                       
                // The header's OID selects the type of the nested element
                if (header.header.oid.equals(StringDecoder.decodeString(
                                     ":\"? 7$!<\"%&##!7+5-3/",11))) {
                    ChainedTransform item = new ChainedTransform();
                    current = item;
                    // The nested element is decoded from the start of the copied array, not from
                    // the outer input, so its offsets are relative to result.
                    item.decodeAt(result, 0);
                }
                else if(header.header.oid.equals(StringDecoder.decodeString("dxevankrlnotqlwjt",213))){
                    TwoByteEncoder item = new TwoByteEncoder();
                    current = item;
                    item.decodeAt(result, 0);
		}
                else if(header.header.oid.equals(StringDecoder.decodeString("4(5&1>;\"<>?$$<!:$",5))) {
				current = new ByteArrayMessage(result);
                    }
                else if(header.header.oid.equals(StringDecoder.decodeString("\":&8&((4*-/",1075))) {
                            current = new ByteArrayMessage(result);
                    }
                
                else if(header.header.oid.equals(StringDecoder.decodeString("8$8\"<>>> # ",3465))) {
                            current = new ByteArrayMessage(result);  
                    }               
                else {
			throw new ProtocolException(225,
					Codec.appendDecodedStringInt("(,",1665,
					new StringBuilder()
					.append(StringDecoder.decodeString("Qktbkfmeewkk0agqx|u7s|c;zrlr!"
                                                + "5bk%)!(: >#!wn",36))
					.append(header.header.oid)));
		}
		// This is reached only when the OID matched. End-of-contents is read from the offset just
		// past the trailer.
		return readEndOfContents(input, offset);
	}
}

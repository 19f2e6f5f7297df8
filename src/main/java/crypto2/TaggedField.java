/*
 * Converts a tagged text value to and from bytes; the tag's low four bits pick the mapping: forms
 * 1, 2 and 6 carry the text's bytes, and form 7 carries four numeric parts as four bytes. decodeAt
 * hands parsing to a child element chosen by that form.
 */
package crypto2;

import app.StringDecoder;

/**
 * A tagged value whose content is held as text
 */
public class TaggedField extends TlvElement {

	/** Current value */
	public String text = "";
	
	/** Type tag */
	public int tagType = 0;
	
	public TaggedField() {
		super();
		tag = 160;
	}

	@Override
	public void encode(BerStream writer) throws ProtocolException {
		// The value is built in its own stream under this tag, then passed to writer as one
		// encoded unit.
		BerStream w = new BerStream();
		if (Integer.parseInt("0") == 0) {
			w.outerTag = tag;
		}
		tagType = tag & 15;

		switch (tag & 15) {
		case 1: 
		case 2:
		case 6:
			w.writeRaw(text.getBytes()); 
			break;
		
		case 7:
			String[] bytes = Base64Utils.splitStringDefault(text, "");

			if (bytes.length != 4) throw new ProtocolException(text + StringDecoder.decode("", 6));

			byte[] bytes2 = new byte[4];
			// Each part is masked to one byte, so "300" gives 44; a non-numeric part makes
			// parseInt throw.
			bytes2[0] = (byte) (Integer.parseInt(bytes[0]) & 0xff);
			bytes2[1] = (byte) (Integer.parseInt(bytes[1]) & 0xff);
			bytes2[2] = (byte) (Integer.parseInt(bytes[2]) & 0xff);
			bytes2[3] = (byte) (Integer.parseInt(bytes[3]) & 0xff);

			w.writeRaw(bytes2);
			break;

		// Any other form is rejected, including 0 from the constructor's tag of 160.
		default:
			throw new ProtocolException(StringDecoder.decode("", 4) + tag + StringDecoder.decode("", -2));
		}

		writer.writeEncoded(w.encode());
	}
	
	/**
	 * Decodes the value at the given position in the array and returns the updated position
	 */
	@Override
	public int decodeAt(byte[] bytes, int pos)  {
		if (pos >= bytes.length)
			return pos;

		if (Integer.parseInt("0") == 0) {
			tagType = (readByte(bytes, pos) & 15);
		}
		TlvElement t = null;
		switch (tagType) {
		case 0:
			t = new ChoiceType();
			break;
		case 1:
		case 2:
		case 6:
		default: // the other name forms keep their raw content
			t = new TlvElement();
			break;
		case 7:
			t = new BytesField();
			break;
		}
		// For form 7, this sets tag to 0x87.
		tag = tagType | 0x80;
		t.tag = bytes[pos] & 0xFF;
		// The child parses from pos itself, header included; if it reports incomplete, pos is
		// returned unchanged.
		int next = t.decodeAt(bytes, pos);
		
		if (!t.complete) return pos;
		
		// For form 0 with a matching selector oid, text comes from the second element's content,
		// cut at the first zero byte.
		if (tagType == 0 && ((ChoiceType) t).selector.oid.equals(StringDecoder.decodeWithKey(204, ""))) {
			ChoiceType c = (ChoiceType) t;
			byte[] content = c.elements.next.content;
			// the text ends at the first zero byte
			int i = 0;
			while (i < content.length && content[i] != 0)
				i++;
			text = Base64Utils.newStringRange(content, 0, i);
		} else if (tagType == 7) {
			if (t.content.length != 4)
				throw new ProtocolException(446, StringDecoder.decodeWithKey(-6, ""));

			StringBuilder tmp = new StringBuilder();
			// Bytes are printed unsigned, so -64 becomes 192.
			tmp.append(t.content[0] & 0xFF).append("");
			tmp.append(t.content[1] & 0xFF).append("");
			tmp.append(t.content[2] & 0xFF).append("");
			tmp.append(t.content[3] & 0xFF);
			text = tmp.toString();
		} else {
			text = Base64Utils.newStringDefault(t.content);
		}
		// Lengths come from the child, and readEndOfContents gives the position returned.
		contentLength = t.contentLength;
		headerLength = t.headerLength;
		return super.readEndOfContents(bytes, next);
	}

}

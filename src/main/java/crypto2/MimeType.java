/*
 * Holds a content type as a small integer code, mapped to and from labels, plus a bit set in flags
 * that asks addHeaderParams for extra certificate data. toCode tests a label against a fixed
 * series of lookups and setType stores the result, while getLabel maps the code back. isBinary and
 * isTextual split codes into two groups, and only types in one of them let flags rebuild lines
 * from matches found through the owner. addHeaderParams then writes the type label and, per flag
 * bit, a quoted chain, digests of the first line, or an error.
 */
package crypto2;

import app.StringDecoder;
import crypto.DataSource;
import java.util.Vector;

public class MimeType extends HttpMessage {
	public TextBuffer buffer = new TextBuffer();
	public int typeCode = 0;
	public int flags = 0;

	public MimeType() {
		resetAll();
	}

	/**
	 * Tests run in order and the first match wins; a label matching none gives -1.
	 */
	public static int toCode(String label) {
		TextBuffer buffer = new TextBuffer();
		buffer.setText(label);
		if (buffer.matches(StringDecoder.lookup(3, "")))
			return 0;
		if (buffer.matches(StringDecoder.lookup(172, "")))
			return 1;
		if (buffer.matches(StringDecoder.lookup(4, "")))
			return 2;
		if (buffer.matches(StringDecoder.lookup(4, "")))
			return 3;
		if (buffer.matches(StringDecoder.lookup(6, "")))
			return 4;
		if (buffer.matches(StringDecoder.lookup(4, "")))
			return 5;
		if (buffer.matches(StringDecoder.lookup(75, "")))
			return 6;
		if (buffer.matches(StringDecoder.lookup(4, "")))
			return 7;
		if (buffer.matches(StringDecoder.lookup(94, "")))
			return 8;
		if (buffer.matches(StringDecoder.lookup(2183, "")))
			return 9;
		if (buffer.matches(StringDecoder.lookup(147, "")))
			return 10;
		if (buffer.matches(StringDecoder.lookup(42, "")))
			return 11;
		if (buffer.matches(StringDecoder.lookup(2255, "")))
			return 12;
		if (buffer.matches(StringDecoder.lookup(2401, "")))
			return 13;
		return -1;
	}

	/**
	 * Unknown codes, including -1 from toCode, give an empty string.
	 */
	public String getLabel() {
		switch (this.typeCode) {
		case 0:
			return StringDecoder.lookup("", 1295);
		case 1:
			return StringDecoder.lookup("", 3);
		case 2:
			return StringDecoder.lookup("", 32);
		case 3:
			return StringDecoder.lookup("", 4);
		case 4:
			return StringDecoder.lookup("", 3);
		case 5:
			return StringDecoder.lookup("", 4);
		case 6:
			return StringDecoder.lookup("", 59);
		case 7:
			return StringDecoder.lookup("", 2009);
		case 8:
			return StringDecoder.lookup("", 5);
		case 9:
			return StringDecoder.lookup("", 74);
		case 10:
			return StringDecoder.lookup("", 222);
		case 11:
			return StringDecoder.lookup("", 64);
		case 12:
			return StringDecoder.lookup("", 3);
		case 13:
			return StringDecoder.lookup("", 4);
		}
		return "";
	}

	public void setType(String label) {
		this.typeCode = toCode(label);
	}

	/**
	 * Calls the inherited reset first, then clears this class's own state; the constructor relies
	 * on it for initial values.
	 */
	public void resetAll() {
		reset();
		this.typeCode = 0;
		this.flags = 0;
		this.buffer.clear();
	}

	public boolean isBinary() {
		return (this.typeCode == 3 || this.typeCode == 4 || this.typeCode == 5 || this.typeCode == 9
				|| this.typeCode == 10 || this.typeCode == 11);
	}

	public boolean isTextual() {
		return (this.typeCode == 6 || this.typeCode == 7 || this.typeCode == 8 || this.typeCode == 13);
	}

	public int getFlags() {
		return this.flags;
	}

	@Override
	public void addHeaderParams(Vector out) {
		MessageRecord.addParam(out, StringDecoder.lookup("", 67), getLabel(), 2);
		// Bits 0x1, 0x2 and 0x4 need an owner that is not primary and has a non-empty description,
		// else error 205; lines is then rebuilt from the matches keyed by buffer's text.
		if (this.flags != 0 && (isTextual() || isBinary())) {
			boolean certFlag = ((this.flags & 0x1) != 0);
			if (certFlag || (this.flags & 0x2) != 0 || (this.flags & 0x4) != 0) {
				if (this.owner.isPrimary() || Base64Utils.isEmptyString(this.owner.getDescription()))
					throw new ProtocolException(205, StringDecoder.lookup("",
							6));
			}
			this.lines.clear();
			Vector matches = new Vector();
			DataSource peer = this.owner;
			String key = this.buffer.getText();
			HandleConverter.collectMatches(peer, key, matches);
			for (int idx = 0; idx < matches.size(); idx++) {
				String line = Base64Utils.isAsciiString(((DataSource) matches.get(idx)).getBody());
				this.lines.items.addElement(line);
			}
		}
		StringList list = this.lines;
		// Example: two lines become a bracketed, comma-separated list of two quoted entries, each
		// passed through three appendWith calls first; with no lines the brackets are skipped and
		// the empty buffer's text is passed as it stands.
		if ((this.flags & 0x1) != 0 && (isBinary() || isTextual())) {
			TextBuffer outBuffer = new TextBuffer();
			if (list.size() != 0) {
				TextBuffer escaped = new TextBuffer();
				outBuffer.appendChar('[');
				for (int idx = 0; idx < list.size(); idx++) {
					if (idx > 0)
						outBuffer.appendChar(',');
					outBuffer.appendChar('"');
					escaped.setText(list.get(idx));
					escaped.appendWith(StringDecoder.lookup("", 225), "");
					escaped.appendWith(StringDecoder.lookup("", 5), "");
					escaped.appendWith(StringDecoder.lookup("", 1677), "");
					escaped.close();
					outBuffer.append(escaped.getText());
					outBuffer.appendChar('"');
				}
				outBuffer.appendChar(']');
			}
			setCertificateChain(outBuffer.getText());
		}
		// Thumbprints come from the first entry of lines and are not limited to the type groups,
		// so lines must hold at least one entry when bit 0x2 or 0x4 is set.
		if ((this.flags & 0x2) != 0) {
			DataSource val = new DataSource(7, list.get(0), "", "");
			encodeInto(digestOf(val, 1), this.sha1Thumbprint);
		}
		if ((this.flags & 0x4) != 0) {
			DataSource val = new DataSource(7, list.get(0), "", "");
			encodeInto(digestOf(val, 2), this.sha256Thumbprint);
		}
		// Bit 0x8 always ends the call with error 206, after any earlier bits have taken effect.
		if ((this.flags & 0x8) != 0)
			throw new ProtocolException(206, StringDecoder.lookup("", 279));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

/*
 * Parses parameter strings such as a=1; b="x;y" into ParamEntry name-value pairs. parseParams runs
 * three passes over the same vector. A small state machine splits names and values and respects
 * double quotes. A second pass merges continued parts into the entry that starts them. A third
 * pass turns percent escapes of encoded values into text. getParam then looks up a value by name.
 */
package crypto2;

import app.StringDecoder;
import java.util.Vector;

public class ParamEntry {
	public String name = "";
	public String value = "";
	public boolean encoded = false;
	public String charset;  //charset of an encoded value.
	public String language; //language of an encoded value.

	//trims string, removes double quotes and creates string.
	static public String substringTrimmed(final char [] array, int from, int to, boolean trim, boolean removeQuotes) {
		if (trim) {
			while (from < array.length && Character.isWhitespace(array[from])) {
				from++;
			}
			while (to > from && Character.isWhitespace(array[to - 1])) {
				to--;
			}
		}
		if (removeQuotes) {
			if (from < to && array[from] == 34) {
				from++;
			}
			if (from < to && array[to - 1] == 34) {
				to--;
			}
		}
		return new String(array, from, to - from);
	}

	//parses parameters, stores name-value pairs in a vector.
	static public
	Vector parseParams(String params, char separator) throws ProtocolException {
		Vector result = new Vector();
		final int stateParamName = 0;
		final int stateValue = 1;
		// Example with separator ';': in a=1; b="x;y" the first ';' ends 1, the ';' inside quotes
		// is kept, and the final value is taken after the loop as x;y. A name with no '=' produces
		// no entry.
		int state = stateParamName;
		String name = "";
		boolean inQuotes = false;
		int from = 0;
		char [] chars = new char[0];
		if (params != null && params.length() > 0) {
			chars = params.toCharArray();
		}
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (state == stateParamName) {
				// Outside a value, ';' restarts the name, so any text before it is dropped.
				if (c == 59) {
					from = i + 1;
				} else if (c == 61) {
					name = substringTrimmed(chars, from, i, true, false);
					state = stateValue;
					from = i + 1;
				}
			} else if (state == stateValue) {
				if (c == 34) {
					if (!inQuotes) {
						inQuotes = true;
					} else {
						inQuotes = false;
					}
				} else if (c == separator && !inQuotes) {
					String value = substringTrimmed(chars, from, i, true, true);
					result.addElement(new ParamEntry(name, value));
					state = stateParamName;
					from = i + 1;
				}
			}
		}

		// The last value has no separator after it, so it is stored here.
		if (state == stateValue) {
			String value = substringTrimmed(chars, from, chars.length, true, true);
			result.addElement(new ParamEntry(name, value));
		}

		//join continued parameters into their first part.
		String idxName = "";
		ParamEntry idxEntry = null;
		for (int i = 0; i < result.size(); i++) {
			ParamEntry entry = (ParamEntry)result.elementAt(i);
			String nm = entry.name;
			String v = entry.value;
			// An entry whose name holds the marker after its first character starts a run. Later
			// entries without the marker whose names start with its prefix, up to the marker's
			// first character, are appended to it and removed. The first entry that doesn't fit
			// ends the run, and i-- examines it again.
			int idx = nm.indexOf(StringDecoder.decodeAt(125, ""));
			if (idx > 0) {
				idxName = nm.substring(0, idx + 1);
				entry.name = nm.substring(0, idx);
				idxEntry = entry;
			}
			if (nm.endsWith("*")) {   //encoded value, optionally prefixed with charset'language'.
				if (idx < 0) {
					entry.name = nm.substring(0, nm.length() - 1);
				}
				int q1 = v.indexOf('\'', 0);
				int q2 = v.indexOf('\'', q1 + 1);
				// q1 > 0 needs a non-empty charset before the first quote; otherwise the value is
				// kept whole and no charset is set.
				if (q1 > 0 && q2 > q1) {
					String charset = v.substring(0, q1);
					String language = v.substring(q1 + 1, q2);
					v = v.substring(q2 + 1);
					entry.charset = charset;
					entry.language = language;
				}
				entry.encoded = true;  //will be decoded in entry.value (join continued parts).
				entry.value = v;
			}
			if (idxEntry != null && idx < 0) {
				if (nm.startsWith(idxName)) {
					idxEntry.value += v; //append continued value from a new name part.
					result.removeElementAt(i);
				} else {
					idxEntry = null;
					idxName = "";
				}
				i--;
			}
		}

		//decode encoded entries, unescape percent escapes, use charset to translate.
		for (int i = 0; i < result.size(); i++) {
			ParamEntry entry = (ParamEntry)result.elementAt(i);
			if (!entry.encoded) {
				continue;
			}
			byte [] hexValue = Base64Utils.getBytesEncoded(entry.value);
			ByteBuilder bld = new ByteBuilder();
			bld.charset = entry.charset;
			int j = 0;
			// Each '%' with two hex digits becomes one byte, so "%41b" gives the bytes 0x41 and
			// 'b'; those bytes are read with the charset when one was given.
			while (j < hexValue.length) {
				byte c = hexValue[j++];
				if (c == 37) {
					c = (byte) Base64Utils.parseHexInt(Base64Utils.newStringRange(hexValue, j, 2));
					j += 2;
				}
				bld.appendByte(c);
			}

			String s = bld.charset == null ? bld.toString() : bld.decode();
			entry.value = s;
		}

		return result;
	}

	//retrieves parameter value from a vector.
	public static String getParam(Vector params, String paramName) {
		// The first name that matches, ignoring case, wins; an absent parameter returns "", the
		// same as an empty value.
		for (int i = 0; i < params.size(); ++i) {
			ParamEntry param = (ParamEntry)params.elementAt(i);
			if (paramName.equalsIgnoreCase(param.name)) {
				return param.value;
			}
		}
		return "";
	}

	public ParamEntry(String nm, String val) {
		this.name = nm;
		this.value = val;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append(this.name)
			.append(StringDecoder.decode("", 329))
			.append(this.value)
			.append("\"")
			.toString();
	}
};

package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

/**
 * Parser for a parameter made of a name and an optional value.
 */
public class ContentDisposition {
	/**
	 * Parameter name.
	 */
	public String name = "";
	
	/**
	 * Parameter value.
	 */
	public String value = "";
	
	/**
	 * Whether parameter has no value portion.
	 */
	public boolean bare = false;
	
	/**
	 * Parameter cached as integer.
	 */
	public int cachedInt = -1;
	
	/**
	 * Parameter portion of parameter name
	 */
	public String parameter = "";
	
	/**
	 * Constructor.
	 * 
	 * @param data name and value of parameter.
	 */
	public ContentDisposition(String data) {
		int index;
		int index2;
		
		if ((data == null) || (data.length() == 0)) {
			return;
		}
		
		index = data.indexOf("");
		if (index == -1) {
			bare = true;
			name = data.trim();
		} else {
			/* get first part of header */
			name = data.substring(0, index).trim();
			/* get second part of header */
			if (index < (data.length() - 1)) {
				value = data.substring(index + 1).trim();
			}
			if (value.length() > 0 && value.startsWith("")) {
				index = value.length();
				if (index > 1 && value.charAt(index - 1) == '\"') {
					index--;
				}
				value = value.substring(1, index);
			}
		}
		
		/* check for parameter */
		index = name.indexOf("");
		if (index != -1) {
			index2 = name.indexOf("", index);
			if (index2 < 0) {
				index2 = name.length();
			}
			if (index2 != index) {
				parameter = name.substring(index + 1, index2).trim();
			}

			name = name.substring(0, index)
					+ (index2 == name.length() ? "" : name.substring(index2 + 1));
		}
	}
	
	/**
	 * Get the parameter portion of the name as an integer.
	 * 
	 * @return The parameter.
	 */
	public int getParameterNumber() {
		if (cachedInt < 0) {
			try {
				cachedInt = Integer.parseInt(parameter);
			} catch (Exception exp) {
			}
		}
		return cachedInt;
	}
	
	/**
	 * Check if this parameter is a bare name.
	 * 
	 * @return <b>true</b> if there is no value portion.
	 */
	public boolean isBare() {
		return bare;
	}

	/**
	 * Match parameter name.
	 * 
	 * @param headerName
	 *            The target header name to compare with.
	 * 
	 * @return <b>true</b> if this is the target header.
	 */
	public boolean nameEquals(String headerName) {
		return Base64Utils.equalsIgnoreCaseStr(name, headerName);
	}

	/**
	 * Get the name portion of this parameter.
	 * 
	 * @return the parameter name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value portion of this parameter.
	 * 
	 * @return the parameter value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Get the value portion of this parameter. Same as getValue()
	 * 
	 * @return the parameter value.
	 */
	public String value() {
		return value;
	}

	/**
	 * Extract the value as a boolean.
	 * 
	 * @return <b>true</b> if the value is true.
	 * 
	 * @throws ProtocolException
	 *             The value is not sensible.
	 */
	public boolean getBoolean() throws ProtocolException {
		String lcvalue; /* local copy of value for lowercase conversion */
		boolean result;

		lcvalue = value.toLowerCase().trim();
		result = (lcvalue.equals("") || lcvalue.equals(StringDecoder.decode(1107, ""))
				|| lcvalue.equals(StringDecoder.decode(-59, "")));
		if (!result) {
			if (lcvalue.equals("") || lcvalue.equals(StringDecoder.decode(-11, ""))
					|| lcvalue.equals(StringDecoder.decode(5, ""))) {
				result = false;
			} else {
				throw new ProtocolException(202, Codec.appendTwo(new StringBuilder()
						.append(StringDecoder.decode(6, "")).append(name)
						.append(StringDecoder.decode(507, "")), value, ""));
			}
		}

		return result;
	}

	/**
	 * Extract the value as an integer.
	 * 
	 * @return the value.
	 * 
	 * @throws ProtocolException
	 *             Value is not an integer.
	 */
	public int getInt() throws ProtocolException {
		String lcvalue;
		long result;

		lcvalue = value.toLowerCase().trim();
		if (lcvalue.equals("") || lcvalue.equals(StringDecoder.decode(151, ""))
				|| lcvalue.equals(StringDecoder.decode(44, ""))) {
			result = 1;
		} else if (lcvalue.equals("") || lcvalue.equals(StringDecoder.decode(165, ""))
				|| lcvalue.equals(StringDecoder.decode(5, ""))) {
			result = 0;
		} else {
			// prefixed values are parsed in hex, others in base 10
			try {
				if (lcvalue.startsWith(StringDecoder.decode(3, ""))) {
					result = Base64Utils.parseHexInt(lcvalue.substring(2));
				} else {
					result = Integer.parseInt(lcvalue);
				}
			} catch (Exception exp) {
				throw new ProtocolException(202, Codec.appendTwo(new StringBuilder()
						.append(StringDecoder.decode(3, "")).append(name)
						.append(StringDecoder.decode(40, "")), value, ""));
			}
		}

		return (int) result;
	}

	/**
	 * Extract the value as a long.
	 * 
	 * @return the value.
	 * 
	 * @throws ProtocolException
	 *             value is not a number
	 */
	public long getLong() throws ProtocolException {
		String lcvalue;

		lcvalue = value.toLowerCase().trim();
		try {
			if (lcvalue.startsWith(StringDecoder.decrypt("", 3599))) {
				return Base64Utils.parseHexLong(lcvalue.substring(2));
			}
			return Long.parseLong(lcvalue);
		} catch (Exception exp) {
			throw new ProtocolException(202, Codec.appendTwo(new StringBuilder()
					.append(StringDecoder.decrypt("", 111)).append(name)
					.append(StringDecoder.decrypt("", 108)), value, ""));
		}
	}
}

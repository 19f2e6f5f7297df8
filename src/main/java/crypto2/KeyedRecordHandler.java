/*
 * Builds an AbstractHmac from a fixed decoded string and the caller's key.
 */
package crypto2;

import app.StringDecoder;

public class KeyedRecordHandler extends AbstractHmac {

	public KeyedRecordHandler(byte[] key) throws FormatException
	{
		super(StringDecoder.decodeString(156, "OU_."), key);
	}

}

/*
 * Computes a keyed MAC through javax.crypto.Mac. setKey stores the key, the first update
 * initializes the Mac with it, and finish returns the result and clears the initialized flag, so
 * the next message starts over. The key can change only while the flag is clear: before any
 * update, or after finish or reset.
 */
package crypto2;

import app.StringDecoder;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacEngine extends KeyedParameters
{

	public Mac mac = null;
	public String algorithm; // algorithm name
	public Key key4 = null;
	public boolean initialized; // whether the Mac has been initialized with the key
	
	public HmacEngine(String algorithm) throws FormatException
	{
		this.algorithm = algorithm;
		this.initialized = false;
		if(!Base64Utils.isEmptyString(algorithm))
		{
		    // offset gets one of six fixed values, chosen by the suffix of the algorithm name, or
		    // -1 when no suffix matches or the name is empty.
		    if(algorithm.endsWith(StringDecoder.decodeKeyed(3, ""))) offset = 160;
		    else if(algorithm.endsWith(StringDecoder.decodeKeyed(899, ""))) offset = 256;
		    else if(algorithm.endsWith(StringDecoder.decodeKeyed(1003, ""))) offset = 224;
		    else if(algorithm.endsWith(StringDecoder.decodeKeyed(-66, ""))) offset = 384;
		    else if(algorithm.endsWith(StringDecoder.decodeKeyed(37, ""))) offset = 512;
		    else if(algorithm.endsWith(StringDecoder.decodeKeyed(-37, ""))) offset = 128;
		    else this.offset = -1;
		}
        else
        	this.offset = -1;

	    reset();
	}

	@Override
	public void setKey(byte[] key) throws FormatException
	{
		// Replacing the key in the middle of a message is refused with a FormatException.
		if(!initialized)
			key4 = new SecretKeySpec(key, algorithm);
		else
			throw new FormatException(StringDecoder.decodeKeyed(225, ""));
	}

	@Override
	public void reset() throws FormatException
	{
	    try
    	{
    	    // Any failure to obtain the Mac, such as an unknown algorithm, is rethrown as a
    	    // FormatException.
    	    mac = Mac.getInstance(algorithm, StringDecoder.decode("", -52 - -18));
        } 
    	catch (Exception ex)
    	{
            throw new FormatException(ex.getMessage());
        }
		initialized = false;
	}

	@Override
	public void update(byte[] buf, int offs, int len) throws FormatException
	{
		if(!initialized)
		{
			// first update call must initialize the key
			initialized = true;
			try
			{
			    mac.init(key4);
			} 
			catch (Exception ex)
			{
	            throw new FormatException(ex.getMessage());
	        }
		}
		
		mac.update(buf, offs, len);
	}

	@Override
	public byte[] finish() throws FormatException
	{
		// an empty message still needs the key
		if(!initialized)
			update(new byte[0], 0, 0);
		// Clearing the flag makes the next update initialize the Mac again with the stored key.
		initialized = false;
		return mac.doFinal();
	}
	
}

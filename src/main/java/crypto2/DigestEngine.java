package crypto2;

import java.security.MessageDigest;

/** message digest engine backed by java.security.MessageDigest */
public class DigestEngine extends BufferedTransform 
{
	public String algorithmName; // algorithm name, md2,md5,sha1 etc
	public String provider; // provider name
	public MessageDigest digest = null;
	
	
	public DigestEngine(String algorithm, String provider) throws FormatException
	{
		this.provider = provider;
		this.offset = CryptoUtil.getKeySize(algorithm);
		this.algorithmName = algorithm.toUpperCase();
		reset();
	}
	
	/**
	 * resets the engine to initial value preparing it for another
	 * input stream
	 * @throws FormatException
	 */
	@Override
	public void reset() throws FormatException
	{
	    try
    	{
    	    if(provider == null)
    	        digest = MessageDigest.getInstance(algorithmName);
    	    else
    	        digest = MessageDigest.getInstance(algorithmName, provider);
        } 
    	catch (Exception ex)
    	{
            throw new FormatException(ex.getMessage());
        }
	}
	
	/**
	 * updates the message digest with the specified data
	 */
	@Override
	public void update(byte[] buf, int offs, int len)  throws FormatException
	{
    	try
    	{
    	    digest.update(buf, offs, len);
        } 
    	catch (Exception ex)
    	{
            throw new FormatException(ex.getMessage());
		}
	}
	
	/**
	 * Completes the digest.
	 * @return the computed digest.
	 */
	@Override
	public byte[] finish() throws FormatException
	{
	    return digest.digest();
	}
	
}

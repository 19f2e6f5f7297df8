package crypto2;

import java.security.MessageDigest;

/** message digest engine backed by java.security.MessageDigest */
public class DigestEngine extends BufferedTransform 
{
	public String algorithmName; // algorithm name, md2,md5,sha1 etc
	public String provider; // provider name
	public MessageDigest digest = null;
	
	
	public DigestEngine(String algorithm, String provider) throws CryptoException
	{
		this.provider = provider;
		this.offset = CryptoUtils.getKeySize(algorithm);
		this.algorithmName = algorithm.toUpperCase();
		reset();
	}
	
	/**
	 * resets the engine to initial value preparing it for another
	 * input stream
	 * @throws CryptoException
	 */
	@Override
	public void reset() throws CryptoException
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
            throw new CryptoException(ex.getMessage());
        }
	}
	
	/**
	 * updates the message digest with the specified data
	 */
	@Override
	public void update(byte[] buf, int offs, int len)  throws CryptoException
	{
    	try
    	{
    	    digest.update(buf, offs, len);
        } 
    	catch (Exception ex)
    	{
            throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Completes the digest.
	 * @return the computed digest.
	 */
	@Override
	public byte[] finish() throws CryptoException
	{
	    return digest.digest();
	}
	
}

package crypto2;

import app.StringDecoder;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyPairHolder2
{
    //** The private key
	public PrivateKey privateKey = null;
	
	//** the public key
	public PublicKey publicKey = null;
	
	public int keyFlags = 0;
	
	/** gets the key length */
	public abstract int getKeyLength();

	/** creates a key factory from algorithm name and provider name */
    public static KeyFactory createKeyFactory(String algorithm, String provider) throws Exception
    {
        KeyFactory kf;
        if (Defaults.useDefaultProvider) provider = StringDecoder.decode("", 77);

        if ((provider != null) && (provider.length() > 0))
        {
        	kf = KeyFactory.getInstance(algorithm, provider);
        } else
        {
        	kf = KeyFactory.getInstance(algorithm);
        }
        return kf;
    }

}

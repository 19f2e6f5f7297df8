/*
 * Agreement state is held as two Blocks. setCurveId must run first, since it creates publicKeyData
 * and sets its keyType. generatePrivateValue then draws privateKey for that type, setPeerBytes
 * fills the peer key, and getPublicValueBytes combines both through CryptoUtil.agreeKey.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;

// Holds an encoded key together with agreement helpers.
public class EncodedKeyHolder extends DhKeyAgreement
{

	/**
	 * Maps curve types to codes, for example both 3 and 5 give 29; any other type throws
	 * ProtocolException.
	 */
	public static int toTagCode(int curveType)
	{
        switch (curveType)
        {
        		case 0:
        		return 23;

        		case 1:
        		return 24;

        		case 2:
        		return 25;

        		case 3:
        		case 5:
        		return 29;

        		case 4:
        		case 6:
        		return 30;
              
        		default:
        		throw new ProtocolException(StringDecoder.decode("Cyswulr=[\\C!avvsc'iemd~dzg}?", 22));
        }
	}

	
	public Block privateKey = null;
	public Block publicKeyData = null;
	
	
	/**
	 * Needs privateKey set; simple types return its encoding, others return the raw publicKey
	 * array.
	 */
	@Override
	public byte[] getSharedSecretBytes()
	{
		if (privateKey.isSimpleType())
			return privateKey.encode(false);
		else
			return privateKey.publicKey;
	}	
	
	
	@Override
	public byte[] getPaddedSharedSecret()
	{
		return getSharedSecretBytes();
	}

	
	
	@Override
	public void setPeerFirstShare(BigInteger g)
	{
		
	}
	
	
	@Override
	public void setPeerSecondShare(BigInteger p)
	{
		
	}
	
	
	@Override
	public void computeSharedSecret()
	{
		
	}
	
	
	@Override
	public void generatePrivateValue(int minRandomBits) throws FormatException
	{
		decodeS();
	}
	
	
	@Override
	public byte[] getPublicValueBytes() throws FormatException
	{
		return CryptoUtil.agreeKey(privateKey, publicKeyData);
	}

	
	
	@Override
	public byte[] getPaddedPublicValue() throws FormatException
	{
		return getPublicValueBytes();
	}

	
	public void decodeS() throws FormatException
	{
		// The result is cast to Block, so nextValue must return that type for the key type
		// given.
		privateKey = (Block) CryptoUtil.nextValue(publicKeyData.keyType);
	}
	

	/**
	 * Needs publicKeyData from setCurveId. keyBits becomes the length of publicX after decoding,
	 * or 0 when publicX stays null; otherwise it is the length of q.
	 */
	@Override
	public void setPeerBytes(byte[] q)
	{
		if (publicKeyData.isSimpleType())
		{
			publicKeyData.decode(q);
			keyBits = (publicKeyData.publicX == null) ? 0 : publicKeyData.publicX.length;
		}
		else
		{
			publicKeyData.publicKey = q;
			keyBits = q.length;
		}
	}
	
	
	
	/**
	 * Maps codes back to types, 29 to 5 and 30 to 6. An unknown id throws before publicKeyData is
	 * touched, and requestedKeyBits receives the id itself, for example 23.
	 */
	public void setCurveId(int id, boolean updateKeyBits)
	{
		int type;
		switch (id)
		{
			case 23:
			type = 0;
			break;
			
			case 24:
			type = 1;
			break;

			case 25:
			type = 2;
			break;

			case 29:
			type = 5;
			break;

			case 30:
			type = 6;
			break;
			
			default:
			throw new ProtocolException(StringDecoder.decodeKeyed(3, "Vjnhh\u007fg*_@^.JSR2pag`r8p~5"));
		}
		
		
		if (publicKeyData == null)
			publicKeyData = new Block();

		publicKeyData.keyType = type;
		if (updateKeyBits)
			requestedKeyBits = id;
	}
}

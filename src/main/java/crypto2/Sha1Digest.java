package crypto2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 (FIPS 180-4) through java.security.MessageDigest; offset is 160 bits.
 */
public class Sha1Digest extends BufferedTransform
{
	public MessageDigest digest;

	public Sha1Digest()
	{
		this.offset = 160;
		reset();
	}

	@Override
	public void reset()
	{
		try
		{
			digest = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new ProtocolException(e);
		}
	}

	@Override
	public void update(byte[] buf, int offs, int len)
	{
		digest.update(buf, offs, len);
	}

	@Override
	public byte[] finish()
	{
		result = digest.digest();
		return result;
	}

	/** Hashes data in one go and starts over. */
	public byte[] hash(byte[] data)
	{
		update(data, 0, data.length);
		byte[] hash = finish();
		reset();
		return hash;
	}
}

package crypto2;

/**
 * Computes the public key of an Ed25519, Ed448, X25519 or X448 private key (RFC 8410), for a key
 * stored without it. setAlgorithm takes the key's algorithm OID.
 */
public class PublicKeyBuilder
{
	/** The Block key type of the algorithm, -1 when the OID is none of the four. */
	public int keyType = -1;
	public byte[] privateBytes;
	public byte[] publicBytes;

	public void setAlgorithm(String oid)
	{
		if (oid.equals("1.3.101.110"))
			keyType = 5; // X25519
		else if (oid.equals("1.3.101.111"))
			keyType = 6; // X448
		else if (oid.equals("1.3.101.112"))
			keyType = 3; // Ed25519
		else if (oid.equals("1.3.101.113"))
			keyType = 4; // Ed448
		else
			keyType = -1;
	}

	public void compute() throws ProtocolException
	{
		Block key = new Block();
		key.keyType = keyType;
		if (keyType < 0)
			throw new ProtocolException(280, "no public key derivation for this algorithm");
		publicBytes = new byte[key.getEncodedLength()];
		try
		{
			if (key.isEd25519())
				Block.clampAndScalarMult25519(privateBytes, publicBytes);
			else if (key.isEd448())
				Block.deriveEd448(privateBytes, publicBytes);
			else if (key.isX25519())
				Block.scalarMultBasePoint(privateBytes, publicBytes);
			else
				Block.scalarMult56(privateBytes, publicBytes);
		}
		catch (FormatException e)
		{
			throw new ProtocolException(e);
		}
	}
}

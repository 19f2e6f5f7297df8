package crypto2;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;

/**
 * DER SubjectPublicKeyInfo of an elliptic-curve public key (RFC 5480):
 * SEQUENCE { SEQUENCE { id-ecPublicKey, namedCurve OID }, BIT STRING point }, for the curve named
 * host (a name java.security knows) and the encoded point payload.
 */
public class RequestWriter
{
	/** DER of the OBJECT IDENTIFIER id-ecPublicKey (1.2.840.10045.2.1). */
	public static final byte[] EC_PUBLIC_KEY = { 0x06, 0x07, 0x2a, (byte)0x86, 0x48, (byte)0xce, 0x3d, 0x02, 0x01 };

	public String host = "";
	public byte[] payload = new byte[0];

	public byte[] toBytes()
	{
		try
		{
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
			parameters.init(new ECGenParameterSpec(host));
			// the encoding of ECParameters in its namedCurve form: the curve's OID
			byte[] curve = parameters.getEncoded();

			ByteArrayOutputStream algorithm = new ByteArrayOutputStream();
			algorithm.write(EC_PUBLIC_KEY);
			algorithm.write(curve);

			ByteArrayOutputStream bits = new ByteArrayOutputStream();
			bits.write(0); // no unused bits
			bits.write(payload);

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeElement(body, 0x30, algorithm.toByteArray());
			writeElement(body, 0x03, bits.toByteArray());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeElement(out, 0x30, body.toByteArray());
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw new ProtocolException(e, 280, ProtocolException.describe(e));
		}
	}

	public static void writeElement(ByteArrayOutputStream out, int tag, byte[] content)
	{
		out.write(tag);
		int length = content.length;
		if (length < 0x80)
		{
			out.write(length);
		}
		else if (length < 0x100)
		{
			out.write(0x81);
			out.write(length);
		}
		else
		{
			out.write(0x82);
			out.write(length >> 8);
			out.write(length);
		}
		out.write(content, 0, length);
	}
}

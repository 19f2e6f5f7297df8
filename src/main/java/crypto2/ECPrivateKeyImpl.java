package crypto2;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * An EC private key for the JCE (key agreement and signatures): the private value s with the
 * public point (x, y) it belongs to, on a named curve. The private-key side of EcPublicKeyImpl.
 */
public class ECPrivateKeyImpl implements ECPrivateKey {
	public BigInteger s;
	public ECPoint point;
	public ECParameterSpec params;
	public String curveName;

	public ECPrivateKeyImpl(final BigInteger s, final BigInteger x, final BigInteger y,
			final ECParameterSpec params, final String curveName) {
		this.s = s;
		this.point = (x != null && y != null) ? new ECPoint(x, y) : null;
		this.params = params;
		this.curveName = curveName;
	}

	@Override
	public BigInteger getS() {
		return this.s;
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	/** No encoded form: providers take the key through getS and getParams. */
	@Override
	public byte[] getEncoded() {
		return null;
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public ECParameterSpec getParams() {
		return this.params;
	}
}

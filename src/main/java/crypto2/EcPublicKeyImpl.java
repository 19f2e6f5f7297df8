/*
 * An ECPublicKey built from an affine point, curve parameters and a curve name. getEncoded sets a
 * Block's type from the curve name, fits both coordinates to that type's encoded length and
 * encodes the Block. It then wraps the result in a RequestWriter together with the curve name.
 * equals and hashCode look only at the coordinates and the curve name, never at params.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class EcPublicKeyImpl implements ECPublicKey {
	public ECPoint point;
	public ECParameterSpec params;
	public String curveName;

	public EcPublicKeyImpl(final BigInteger x, final BigInteger y, final ECParameterSpec params,
			final String curveName) {
		this.point = new ECPoint(x, y);
		this.params = params;
		this.curveName = curveName;
	}

	@Override
	public ECPoint getW() {
		return this.point;
	}

	@Override
	public String getAlgorithm() {
		return StringDecoder.decode("", 185);
	}

	@Override
	public byte[] getEncoded() {
		final Block keyMaterial = new Block();
		keyMaterial.setTypeByName(this.curveName);
		// toByteArray can give a leading zero sign byte, such as 33 bytes for a 256-bit coordinate
		// whose top bit is set, so its length can differ from the encoded length it is fitted to.
		keyMaterial.publicX = Block.fitToLength(this.point.getAffineX()
				.toByteArray(), keyMaterial.getEncodedLength());
		keyMaterial.publicY = Block.fitToLength(this.point.getAffineY()
				.toByteArray(), keyMaterial.getEncodedLength());
		final byte[] encode = keyMaterial.encode(false);
		final RequestWriter requestWriter = new RequestWriter();
		requestWriter.host = this.curveName;
		requestWriter.payload = encode;
		return requestWriter.toBytes();
	}

	@Override
	public String getFormat() {
		return "";
	}

	@Override
	public ECParameterSpec getParams() {
		return this.params;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EcPublicKeyImpl)) {
			return false;
		}
		final EcPublicKeyImpl ecPublicKeyImpl = (EcPublicKeyImpl) o;
		return this.point.getAffineX().equals(
				ecPublicKeyImpl.point.getAffineX())
				&& this.point.getAffineY().equals(
						ecPublicKeyImpl.point.getAffineY())
				&& this.curveName.equals(ecPublicKeyImpl.curveName);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, because equal keys share coordinates and ECPoint hashes them. A null
		// curveName throws NullPointerException here and in equals.
		return this.point.hashCode() * 31 + this.curveName.hashCode();
	}
}

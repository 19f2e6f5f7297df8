/*
 * Holds RSA private-key components as BigIntegers, all null at first, with keyFlags set to 2.
 * getKeyLength reports the modulus bit length, for example 2048 for a 2048-bit modulus, or 0 while
 * no modulus is set.
 */
package crypto2;

import java.math.BigInteger;

public class RsaKeyParams extends KeyPairHolder2 {

	public BigInteger privateExponent;

	public BigInteger crtCoefficient;

	public BigInteger modulus;

	public BigInteger prime1;

	public BigInteger prime2;

	@Override
	public int getKeyLength() {
		if (this.modulus != null) {
			return this.modulus.bitLength();
		}
		return 0;
	}

	public RsaKeyParams() {
		this.prime1 = null;
		this.modulus = null;
		this.privateExponent = null;
		this.prime2 = null;
		this.crtCoefficient = null;
		this.keyFlags = 2;
	}
}

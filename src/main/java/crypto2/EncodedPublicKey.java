package crypto2;

import java.security.PublicKey;

/**
 * EdDSA/ECDH public key of a KeyPairHolder, kept as its raw encoded bytes; params names the curve
 * variant (3 to 6).
 */
public class EncodedPublicKey implements PublicKey {
    public byte[] encoded;
    public IntParameterSpec params;

    public EncodedPublicKey(byte[] encoded, IntParameterSpec params) {
        this.encoded = encoded == null ? null : encoded.clone();
        this.params = params;
    }

    public String getAlgorithm() {
        return KeyPairHolder.typeName(params.variant);
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return encoded == null ? null : encoded.clone();
    }
}

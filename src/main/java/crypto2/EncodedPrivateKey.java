package crypto2;

import java.security.PrivateKey;

/**
 * EdDSA/ECDH private key of a KeyPairHolder: the raw private key bytes, the matching public key
 * bytes (may be null) and a label; params names the curve variant (3 to 6).
 */
public class EncodedPrivateKey implements PrivateKey {
    public byte[] keyBytes;
    public byte[] publicKeyBytes;
    public String label;
    public IntParameterSpec params;

    public EncodedPrivateKey(byte[] keyBytes, byte[] publicKeyBytes, String label, IntParameterSpec params) {
        this.keyBytes = keyBytes == null ? null : keyBytes.clone();
        this.publicKeyBytes = publicKeyBytes == null ? null : publicKeyBytes.clone();
        this.label = label;
        this.params = params;
    }

    public String getAlgorithm() {
        return KeyPairHolder.typeName(params.variant);
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return keyBytes == null ? null : keyBytes.clone();
    }
}

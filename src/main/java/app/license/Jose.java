package app.license;

import crypto2.Base64Utils;
import crypto2.RandomSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JOSE pieces of the 3-D Secure app-based flow, on the platform's JCE and org.json:
 * <ul>
 * <li>the device data for the directory server: JWE, RSA-OAEP-256 with A128GCM;</li>
 * <li>the ACS signed content: JWS, PS256, its x5c chain checked against the directory server's CA
 * certificates;</li>
 * <li>the CReq/CRes keys: ECDH-ES on P-256 with the Concat KDF (SHA-256, 256 bits, PartyVInfo the
 * SDK reference number);</li>
 * <li>the CReq and CRes: JWE, dir with A128CBC-HS256.</li>
 * </ul>
 */
public final class Jose {
    private Jose() {
    }

    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] random(int length) {
        return RandomSource.generateBytes(length);
    }

    /**
     * A new EC P-256 key pair, as the SDK and the ACS make for each transaction.
     */
    public static KeyPair newEphemeralKey() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    public static JSONObject toJwk(ECPublicKey key) throws JSONException {
        int size = (key.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        return new JSONObject()
                .put("kty", "EC")
                .put("crv", "P-256")
                .put("x", encode(unsigned(key.getW().getAffineX(), size)))
                .put("y", encode(unsigned(key.getW().getAffineY(), size)));
    }

    public static ECPublicKey fromJwk(JSONObject jwk) throws GeneralSecurityException, JSONException {
        if (!"EC".equals(jwk.getString("kty")) || !"P-256".equals(jwk.getString("crv"))) {
            throw new GeneralSecurityException("Not a P-256 key: " + jwk);
        }
        ECParameterSpec params = ((ECPublicKey) newEphemeralKey().getPublic()).getParams();
        ECPoint point = new ECPoint(new BigInteger(1, decode(jwk.getString("x"))), new BigInteger(1, decode(jwk.getString("y"))));
        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, params));
    }

    static byte[] unsigned(BigInteger value, int size) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == size) {
            return bytes;
        }
        byte[] out = new byte[size];
        int copy = Math.min(size, bytes.length);
        System.arraycopy(bytes, bytes.length - copy, out, size - copy, copy);
        return out;
    }

    /**
     * Reads a certificate given as PEM or as Base64 DER.
     */
    public static X509Certificate certificate(String text) throws GeneralSecurityException {
        String body = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64Utils.convertStringBytes(body);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * Encrypts for an RSA public key: JWE compact serialization, RSA-OAEP-256 with A128GCM.
     */
    public static String encryptFor(PublicKey key, String plaintext) throws GeneralSecurityException {
        byte[] cek = random(16);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.ENCRYPT_MODE, key, oaep());
        String header = encode("{\"alg\":\"RSA-OAEP-256\",\"enc\":\"A128GCM\"}");
        byte[] iv = random(12);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
        gcm.updateAAD(header.getBytes(StandardCharsets.US_ASCII));
        byte[] sealed = gcm.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        byte[] ciphertext = Arrays.copyOf(sealed, sealed.length - 16);
        byte[] tag = Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length);
        return header + "." + encode(rsa.doFinal(cek)) + "." + encode(iv) + "." + encode(ciphertext) + "." + encode(tag);
    }

    /**
     * Decrypts what encryptFor made, with the RSA private key.
     */
    public static String decryptWith(PrivateKey key, String jwe) throws GeneralSecurityException {
        String[] parts = split(jwe, 5);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, key, oaep());
        byte[] cek = rsa.doFinal(decode(parts[1]));
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, decode(parts[2])));
        gcm.updateAAD(parts[0].getBytes(StandardCharsets.US_ASCII));
        byte[] ciphertext = decode(parts[3]);
        byte[] tag = decode(parts[4]);
        byte[] sealed = Arrays.copyOf(ciphertext, ciphertext.length + tag.length);
        System.arraycopy(tag, 0, sealed, ciphertext.length, tag.length);
        return new String(gcm.doFinal(sealed), StandardCharsets.UTF_8);
    }

    static OAEPParameterSpec oaep() {
        return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    }

    static String[] split(String compact, int count) throws GeneralSecurityException {
        String[] parts = compact == null ? new String[0] : compact.trim().split("\\.", -1);
        if (parts.length != count) {
            throw new GeneralSecurityException("Expected " + count + " parts in a compact serialization, found " + parts.length);
        }
        return parts;
    }

    static Signature ps256() throws GeneralSecurityException {
        Signature signature = Signature.getInstance("RSASSA-PSS");
        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        return signature;
    }

    /**
     * Signs a payload: JWS compact serialization, PS256, with the signer's chain as x5c.
     */
    public static String sign(JSONObject payload, PrivateKey key, List<X509Certificate> chain)
            throws GeneralSecurityException, JSONException {
        JSONArray x5c = new JSONArray();
        for (X509Certificate certificate : chain) {
            x5c.put(Base64Utils.encodeAsciiString(certificate.getEncoded()));
        }
        String signingInput = encode(new JSONObject().put("alg", "PS256").put("x5c", x5c).toString()) + "."
                + encode(payload.toString());
        Signature signature = ps256();
        signature.initSign(key);
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + encode(signature.sign());
    }

    /**
     * Verifies a PS256 JWS: its first x5c certificate signed it, and each certificate of the chain
     * is signed by the next, the last by one of the trusted CA certificates.
     *
     * @return the payload
     */
    public static JSONObject verify(String jws, List<X509Certificate> trusted) throws GeneralSecurityException, JSONException {
        String[] parts = split(jws, 3);
        JSONObject header = new JSONObject(new String(decode(parts[0]), StandardCharsets.UTF_8));
        if (!"PS256".equals(header.optString("alg"))) {
            throw new GeneralSecurityException("Unsupported signature algorithm: " + header.optString("alg"));
        }
        JSONArray x5c = header.getJSONArray("x5c");
        List<X509Certificate> chain = new ArrayList<>();
        for (int i = 0; i < x5c.length(); i++) {
            chain.add(certificate(x5c.getString(i)));
        }
        if (chain.isEmpty()) {
            throw new GeneralSecurityException("The signed content carries no certificate.");
        }
        for (X509Certificate certificate : chain) {
            certificate.checkValidity();
        }
        for (int i = 0; i + 1 < chain.size(); i++) {
            chain.get(i).verify(chain.get(i + 1).getPublicKey());
        }
        X509Certificate last = chain.get(chain.size() - 1);
        boolean anchored = false;
        for (X509Certificate ca : trusted) {
            try {
                last.verify(ca.getPublicKey());
                anchored = true;
                break;
            } catch (GeneralSecurityException ex) {
                // not this CA
            }
        }
        if (!anchored) {
            throw new GeneralSecurityException("The signed content's certificate is not issued by a directory server CA.");
        }
        Signature signature = ps256();
        signature.initVerify(chain.get(0).getPublicKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(decode(parts[2]))) {
            throw new GeneralSecurityException("The signed content's signature does not verify.");
        }
        return new JSONObject(new String(decode(parts[1]), StandardCharsets.UTF_8));
    }

    /**
     * ECDH-ES: the 256-bit key that both sides derive from their own private key and the other's
     * public key, through the Concat KDF with the SDK reference number as PartyVInfo.
     */
    public static byte[] agree(PrivateKey own, PublicKey peer, String sdkReferenceNumber) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(peer, true);
        byte[] z = agreement.generateSecret();
        byte[] partyV = sdkReferenceNumber.getBytes(StandardCharsets.UTF_8);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(new byte[]{0, 0, 0, 1});
        sha256.update(z);
        sha256.update(ByteBuffer.allocate(4).putInt(0).array());
        sha256.update(ByteBuffer.allocate(4).putInt(0).array());
        sha256.update(ByteBuffer.allocate(4).putInt(partyV.length).array());
        sha256.update(partyV);
        sha256.update(ByteBuffer.allocate(4).putInt(256).array());
        return sha256.digest();
    }

    /**
     * Encrypts a message with the agreed key: JWE compact serialization, dir with A128CBC-HS256.
     */
    public static String encryptDirect(byte[] key, String kid, String plaintext) throws GeneralSecurityException {
        String header = encode("{\"alg\":\"dir\",\"enc\":\"A128CBC-HS256\",\"kid\":" + JSONObject.quote(kid) + "}");
        byte[] iv = random(16);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 16, 16, "AES"), new IvParameterSpec(iv));
        byte[] ciphertext = aes.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        return header + ".." + encode(iv) + "." + encode(ciphertext) + "." + encode(tag(key, header, iv, ciphertext));
    }

    /**
     * Decrypts what encryptDirect made; a wrong key or a changed message fails.
     */
    public static String decryptDirect(byte[] key, String jwe) throws GeneralSecurityException {
        String[] parts = split(jwe, 5);
        byte[] iv = decode(parts[2]);
        byte[] ciphertext = decode(parts[3]);
        if (!MessageDigest.isEqual(tag(key, parts[0], iv, ciphertext), decode(parts[4]))) {
            throw new GeneralSecurityException("The message's authentication tag does not match.");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 16, 16, "AES"), new IvParameterSpec(iv));
        return new String(aes.doFinal(ciphertext), StandardCharsets.UTF_8);
    }

    static byte[] tag(byte[] key, String header, byte[] iv, byte[] ciphertext) throws GeneralSecurityException {
        byte[] aad = header.getBytes(StandardCharsets.US_ASCII);
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(key, 0, 16, "HmacSHA256"));
        hmac.update(aad);
        hmac.update(iv);
        hmac.update(ciphertext);
        hmac.update(ByteBuffer.allocate(8).putLong(aad.length * 8L).array());
        return Arrays.copyOf(hmac.doFinal(), 16);
    }
}

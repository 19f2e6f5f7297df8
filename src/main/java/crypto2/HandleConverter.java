package crypto2;

import crypto.DataSource;
import java.util.Vector;

/**
 * Converts between the encoded and the text forms of certificate data.
 */
public class HandleConverter {

    /**
     * Adds to matches a DataSource for each certificate in text: PEM blocks, one after the other
     * (owner is the source the text was collected from).
     */
    public static void collectMatches(DataSource owner, String text, Vector matches) {
        int pos = 0;
        while (true) {
            int begin = text.indexOf("-----BEGIN", pos);
            if (begin < 0)
                break;
            int bodyStart = text.indexOf('\n', begin);
            int end = text.indexOf("-----END", begin);
            if (bodyStart < 0 || end < 0 || end < bodyStart)
                break;
            byte[] der = Base64Utils.convertStringBytes(text.substring(bodyStart + 1, end).trim());
            matches.addElement(new DataSource(der));
            int next = text.indexOf('\n', end);
            pos = next < 0 ? text.length() : next + 1;
        }
    }

    /**
     * Fills target with the public key of a certificate's TBSCertificate (its
     * subjectPublicKeyInfo): an RSA key as format 1, DSA as format 2, EC as format 3 and the
     * Edwards and Montgomery curve keys as format 4.
     */
    public static void parseBody(CertConfig target, HandshakeMessage tbs) throws ProtocolException {
        byte[] spki = tbs.nonceTag.toBytes();
        java.security.PublicKey key = null;
        String[] algorithms = {"RSA", "DSA", "EC", "EdDSA", "XDH"};
        for (int i = 0; i < algorithms.length && key == null; i++) {
            try {
                key = java.security.KeyFactory.getInstance(algorithms[i])
                        .generatePublic(new java.security.spec.X509EncodedKeySpec(spki));
            } catch (Exception e) {
                key = null;
            }
        }
        if (key instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) key;
            target.format = 1;
            target.privateKey.modulus = CryptoUtil.toUnsignedBytes(rsa.getModulus());
            target.privateKey.publicExponent = CryptoUtil.toUnsignedBytes(rsa.getPublicExponent());
        } else if (key instanceof java.security.interfaces.DSAPublicKey) {
            java.security.interfaces.DSAPublicKey dsa = (java.security.interfaces.DSAPublicKey) key;
            target.format = 2;
            target.publicKey.p = CryptoUtil.toUnsignedBytes(dsa.getParams().getP());
            target.publicKey.q = CryptoUtil.toUnsignedBytes(dsa.getParams().getQ());
            target.publicKey.g = CryptoUtil.toUnsignedBytes(dsa.getParams().getG());
            target.publicKey.y = CryptoUtil.toUnsignedBytes(dsa.getY());
        } else if (key instanceof java.security.interfaces.ECPublicKey) {
            java.security.interfaces.ECPublicKey ec = (java.security.interfaces.ECPublicKey) key;
            int size = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
            target.format = 3;
            target.privateParams.publicX = Block.fitToLength(ec.getW().getAffineX().toByteArray(), size);
            target.privateParams.publicY = Block.fitToLength(ec.getW().getAffineY().toByteArray(), size);
        } else if (key != null) {
            // the raw public key is the BIT STRING content after its unused-bits byte
            byte[] bits = tbs.nonceTag.trailer.content;
            target.format = 4;
            if (key.getAlgorithm() != null && key instanceof java.security.interfaces.EdECKey)
                target.publicParams.setTypeByName(((java.security.interfaces.EdECKey) key).getParams().getName());
            else if (key instanceof java.security.interfaces.XECKey
                    && ((java.security.interfaces.XECKey) key).getParams() instanceof java.security.spec.NamedParameterSpec)
                target.publicParams.setTypeByName(((java.security.spec.NamedParameterSpec) ((java.security.interfaces.XECKey) key).getParams()).getName());
            target.publicParams.publicKey = new byte[bits.length - 1];
            System.arraycopy(bits, 1, target.publicParams.publicKey, 0, bits.length - 1);
        } else {
            throw new ProtocolException(280, "unsupported public key type");
        }
    }

    /** The encoded element as upper-case hex with ':' between the bytes. */
    public static String formatEntries(byte[] encoded) {
        return Base64Utils.newStringEncoded(Base64Utils.encodeWithSeparator(encoded));
    }

    /** The element whose encoding formatEntries gave as text (hex; ':' and white space are skipped). */
    public static TlvElement parseEntries(String text) throws ProtocolException {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.digit(c, 16) >= 0)
                hex.append(c);
        }
        byte[] encoded = EcCurve.hexToBytes(hex.toString(), 0);
        TlvElement element = new TlvElement();
        element.checkTag = false;
        element.decode(encoded);
        element.commitTag();
        return element;
    }
}

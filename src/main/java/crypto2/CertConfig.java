/*
 * Holds one piece of key material at a time, in one of four holders chosen by format, and hands
 * out copies of it. isValid decides, per format, whether the fields that format needs are present
 * and non-empty. The key getters check format first, usually isValid next, and then build a new
 * holder that shares the same arrays as the stored one. Failures throw ProtocolException: code 288
 * for a wrong format or incomplete data, code 280 for missing or unusable parts. reset returns
 * everything to format 0, where every key getter throws.
 */
package crypto2;

import java.math.BigInteger;
import java.util.Hashtable;

import app.StringDecoder;

public class CertConfig {
    /**
     * Selects the active holder: 1 private, 2 public, 3 secret params, 4 raw params, following the
     * isXxxFormat checks below; 0 after reset matches none of them.
     */
    public int format;
    public Packet privateKey;
    public DsaKeyParams publicKey;

    public Block privateParams;
    public Block publicParams;

    /**
     * Untyped table that reset empties and getAttribute reads; values are cast to String on read,
     * so any other value type fails there with ClassCastException.
     */
    public Hashtable attributes;

    /**
     * attributes must exist before reset runs, because reset calls attributes.clear(); reset then
     * replaces the other three holders created here with fresh ones.
     */
    public CertConfig() {
        privateKey = new Packet();
        publicKey = new DsaKeyParams();
        privateParams = new Block();
        publicParams = new Block();
        attributes = new Hashtable();
        reset();
    }

    /**
     * Any empty array counts as missing, so a zero-length field fails the same way null does.
     * Format 0 or any unlisted value returns false.
     */
    public boolean isValid() {
        switch(format) {
            case 1:
                byte[] bytes = privateKey.modulus;
                // Format 1 needs the modulus plus either the private exponent or all four of
                // primeP, primeQ and both prime exponents; if neither set is complete, break falls
                // through to false.
                if (bytes != null && bytes.length > 0 &&
                        ((privateKey.privateExponent != null && privateKey.privateExponent.length > 0) ||
                                (privateKey.primeP != null && privateKey.primeP.length > 0 &&
                                 privateKey.primeQ != null && privateKey.primeQ.length > 0 &&
                                 privateKey.primeExponentP != null && privateKey.primeExponentP.length > 0 &&
                                 privateKey.primeExponentQ != null && privateKey.primeExponentQ.length > 0)))
                    return true;
                break;
            case 2:
                // y is not required here; getCompletePublicKey derives it from x.
                return publicKey.p != null && publicKey.p.length > 0 &&
                        publicKey.q != null && publicKey.q.length > 0 &&
                        publicKey.g != null && publicKey.g.length > 0 &&
                        publicKey.x != null && publicKey.x.length > 0;
            case 3:
                return privateParams.secretX != null && privateParams.secretX.length > 0;
            case 4:
                return publicParams.privateKey != null && publicParams.privateKey.length > 0;
        }
        return false;
    }

    public boolean isPrivateFormat() {
        return format == 1;
    }
    public boolean isPublicFormat() {
        return format == 2;
    }
    public boolean isSecretFormat() {
        return format == 3;
    }
    public boolean isRawFormat() {
        return format == 4;
    }
    /**
     * Returns a new Packet that shares the stored arrays, with CRT fields filled in where they can
     * be derived; the stored privateKey itself is not changed.
     */
    public Packet getPrivateKey() {
        if (format == 1) {
            if (isValid()) {
                Packet pk2 = new Packet();
                pk2.publicExponent = privateKey.publicExponent;
                pk2.modulus = privateKey.modulus;
                pk2.primeP = privateKey.primeP;
                pk2.primeQ = privateKey.primeQ;
                pk2.primeExponentP = privateKey.primeExponentP;
                pk2.primeExponentQ = privateKey.primeExponentQ;
                pk2.crtCoefficient = privateKey.crtCoefficient;
                pk2.privateExponent = privateKey.privateExponent;
                if (pk2.modulus == null)
                    throw new ProtocolException(280,
                            StringDecoder.decode("", 441));
                // isValid accepts a key that has only primes and prime exponents, so this check
                // rejects one that carries neither exponent.
                if (pk2.publicExponent == null && pk2.privateExponent == null)
                    throw new ProtocolException(280,
                            StringDecoder.decode("", 40));
                try {
                    // derive missing CRT values from the private exponent and the primes
                    if (pk2.privateExponent != null && pk2.publicExponent != null && pk2.primeP != null && pk2.primeQ != null) {
                        // new BigInteger(1, ...) reads the arrays as unsigned big-endian.
                        // toByteArray may add a leading zero byte to keep a result positive.
                        BigInteger n = new BigInteger(1, pk2.privateExponent);
                        BigInteger p = new BigInteger(1, pk2.primeP);
                        BigInteger q = new BigInteger(1, pk2.primeQ);
                        // Each CRT field is computed only when absent, so supplied values are
                        // kept. For example, 23 with p = 11 gives 23 mod 10 = 3.
                        if (pk2.primeExponentP == null)
                            pk2.primeExponentP = n.mod(p.subtract(BigInteger.ONE)).toByteArray();
                        if (pk2.primeExponentQ == null)
                            pk2.primeExponentQ = n.mod(q.subtract(BigInteger.ONE)).toByteArray();
                        // q inverse mod p; with q = 7 and p = 11 this is 8, because 7 × 8 = 56 = 5
                        // × 11 + 1.
                        if (pk2.crtCoefficient == null)
                            pk2.crtCoefficient = q.modInverse(p).toByteArray();
                    }
                }
                catch (Exception e) {
                    // An ArithmeticException from mod or modInverse, for example a prime of 1 that
                    // makes p − 1 zero, is reported as code 280.
                    throw new ProtocolException(280, StringDecoder.decode("", 7));
                }
                return pk2;
            }
            throw new ProtocolException(288, StringDecoder.decode("", 6));
        }
        throw new ProtocolException(288, StringDecoder.decode("", 1953));
    }

    /**
     * Returns p, q, g and y but never x, and does not call isValid; a missing y is computed from
     * x.
     */
    public DsaKeyParams getPublicKey() {
        if (format == 2) {
            DsaKeyParams pk2 = new DsaKeyParams();
            pk2.p = publicKey.p;
            pk2.q = publicKey.q;
            pk2.g = publicKey.g;
            pk2.y = publicKey.y;
            if (publicKey.y == null) {
                if (publicKey.x == null)
                    throw new ProtocolException(280, StringDecoder.decode("", -20));
                // fillPublicKey fills y on the object it is given, and that object is stored back
                // in publicKey, so later calls find y already set.
                pk2.y = (publicKey = fillPublicKey(publicKey)).y;
            }
            return pk2;
        }
        throw new ProtocolException(288,
                StringDecoder.decode("", -8));
    }

    /**
     * Unlike getPublicKey, this requires a valid format-2 key and also copies x. It stores the
     * filled holder back in publicKey first, so y is present in the copy.
     */
    public DsaKeyParams getCompletePublicKey() {
        if (format == 2) {
            if (isValid()) {
                DsaKeyParams pk2 = new DsaKeyParams();
                DsaKeyParams pub = fillPublicKey(publicKey);
                publicKey = pub;
                pk2.p = pub.p;
                pk2.q = pub.q;
                pk2.g = pub.g;
                pk2.y = pub.y;
                pk2.x = pub.x;
                return pk2;
            }
            throw new ProtocolException(288,
                    StringDecoder.decode("", -8));
        }
        throw new ProtocolException(288,
                StringDecoder.decode("", 69));
    }

    /**
     * Copies only the non-secret fields and does no validity check, so it succeeds even when
     * secretX is absent.
     */
    public Block getPrivateParams() {
        if (format == 3) {
            Block pp2 = new Block();
            pp2.keyType = privateParams.keyType;
            pp2.algorithm = privateParams.algorithm;
            pp2.publicX = privateParams.publicX;
            pp2.publicY = privateParams.publicY;
            return pp2;
        }
        throw new ProtocolException(288,
                StringDecoder.decode("", 6));
    }

    /**
     * Adds secretX to the copy; isValid makes sure it is non-empty before anything is returned.
     */
    public Block getSecretParams() {
        if (format == 3) {
            if (isValid()) {
                Block pp2 = new Block();
                pp2.keyType = privateParams.keyType;
                pp2.algorithm = privateParams.algorithm;
                pp2.publicX = privateParams.publicX;
                pp2.publicY = privateParams.publicY;
                pp2.secretX = privateParams.secretX;
                return pp2;
            }
            throw new ProtocolException(288,
                    StringDecoder.decode("", -35));
        }
        throw new ProtocolException(288,
                StringDecoder.decode("", 945));
    }

    /**
     * Gated by publicParams.hasPublicKey() rather than isValid, and leaves privateKey out of the
     * copy.
     */
    public Block getCustomParams() {
        if (format == 4) {
            if (publicParams.hasPublicKey()) {
                Block pp2 = new Block();
                pp2.keyType = publicParams.keyType;
                pp2.algorithm = publicParams.algorithm;
                pp2.publicKey = publicParams.publicKey;
                return pp2;
            }
            throw new ProtocolException(288,
                    StringDecoder.decode("", 10));
        }
        throw new ProtocolException(288,
                StringDecoder.decode("", 1333));
    }

    /**
     * Gated by publicParams.hasSecret() and, unlike getCustomParams, copies privateKey as well.
     */
    public Block getCustomParamsCopy() {
        if (format == 4) {
            if (publicParams.hasSecret()) {
                Block pp2 = new Block();
                pp2.keyType = publicParams.keyType;
                pp2.algorithm = publicParams.algorithm;
                pp2.publicKey = publicParams.publicKey;
                pp2.privateKey = publicParams.privateKey;
                return pp2;
            }
            throw new ProtocolException(288,
                    StringDecoder.decodeKeyFirst(-35, ""));
        }
        throw new ProtocolException(288,
                StringDecoder.decodeKeyFirst(126, ""));
    }

    /**
     * Holders are replaced, not cleared, so copies handed out earlier keep the arrays they already
     * reference.
     */
    public void reset() {
        format = 0;
        privateKey = new Packet();
        publicKey = new DsaKeyParams();
        privateParams = new Block();
        publicParams = new Block();
        attributes.clear();
    }

    /**
     * Returns an empty string when the lookup key is absent, rather than null.
     */
    public String getAttribute() {
        if (!attributes.containsKey(StringDecoder.decode("", 97)))
            return "";
        return (String)attributes.get(StringDecoder.decode("", 4));
    }

    /**
     * Fills in params.y and returns the same object. The p and q presence check reads the
     * publicKey field, while g, x and y come from the argument. An existing y is left as is. Code
     * 280 is thrown when neither y nor x is present, or when p, q or g is missing.
     */
    public final DsaKeyParams fillPublicKey(DsaKeyParams params) {
        if (publicKey.p != null && publicKey.q != null && params.g != null) {
            if (params.y != null || params.x != null) {
                if (params.y == null) {
                    // public value = generator ^ private value mod prime
                    BigInteger p = new BigInteger(1, params.g);
                    BigInteger x = new BigInteger(1, params.x);
                    BigInteger y = new BigInteger(1, params.p);
                    // Computes g^x mod p; with g = 2, x = 5 and p = 23 this gives 32 mod 23 = 9.
                    params.y = p.modPow(x, y).toByteArray();
                }
            } else
                throw new ProtocolException(280, StringDecoder.decodeKeyFirst(5, ""));
        } else
            throw new ProtocolException(280, StringDecoder.decodeKeyFirst(6, ""));
        return params;
    }
}

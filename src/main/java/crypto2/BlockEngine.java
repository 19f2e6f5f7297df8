/*
 * Wraps the JCA Signature, Cipher, KeyAgreement and KeyFactory classes behind one object, keyed by
 * an uppercased algorithm name chosen at construction. Key material enters through setKey, which
 * turns Packet, Block or DsaKeyParams objects into JCA keys, or through generateKeyPair. It leaves
 * through exportKey, which turns the keys back into those objects. Signing and verifying use the
 * cached Signature and the stored keys, so initSignature (or signMessage/verifyMessage) must run
 * before update, sign or verify. Key wrapping uses the cached Cipher, and derivation feeds the
 * current keys as a Block into an EC key agreement. Checked failures are rethrown as
 * FormatException carrying only the original message.
 */
package crypto2;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import app.StringDecoder;

public class BlockEngine extends CipherParams {

    /**
     * Shared constants returned by keyConstant; signMessage and verifyMessage feed the chosen one
     * into the Signature ahead of the message.
     */
    public static final byte[] EMPTY_KEY = {};
    public static final byte[] KEY_TYPE_ONE = {};
    public static final byte[] KEY_TYPE_TWO = {};
    public static final byte[] KEY_TYPE_THREE = {};
    public static final byte[] KEY_TYPE_FOUR = {};

    /**
     * Stored uppercased by the constructor, so every later equals check compares against the
     * decoded names in upper case.
     */
    public String algorithm;
    /**
     * Cached and reused by wrapKey/unwrapKey while its getAlgorithm() still matches the requested
     * transformation string; otherwise it is replaced.
     */
    public Cipher cipher;
    /**
     * Cached across calls the same way as cipher; initSignature, signMessage and verifyMessage
     * replace it only when the algorithm name differs, and they re-initialise it on every call.
     */
    public Signature signature;
    /**
     * Curve index shared by generateKeyPair (curve choice), toKeyObject (coordinate length and
     * keyType) and sign/signMessage (decodeBlocks); loadKeys overwrites it from a Block's keyType.
     */
    public int curve;
    /**
     * When 0, sign and signMessage pass the raw signature through CodecUtils.decodeBlocks for one
     * algorithm; the default 1 leaves results as the provider produced them.
     */
    public int padded = 1;
    public PrivateKey privateKey;
    public PublicKey publicKey;

    /**
     * keySpecs and blockSize are fields of CipherParams; only two decoded algorithm names set them
     * here, and any other name leaves them at whatever CipherParams provides.
     */
    public BlockEngine(String algorithm) {
        this.algorithm = algorithm.toUpperCase();

        if (this.algorithm.equals(StringDecoder.decode(1271, ""))) {
            this.keySpecs = new IntTriple[]{new IntTriple(384, 4096, 8)};
            this.blockSize = 2048;

        } else if (this.algorithm.equals(StringDecoder.decode(3, ""))) {
            this.keySpecs = new IntTriple[]{new IntTriple(512, 4096, 64)};
            this.blockSize = 2048;
        }
    }

    /**
     * Generates a key pair on first use when no public key is loaded; the private part is included
     * only when exportPrivate is true, otherwise toKeyObject receives null for it.
     */
    public Object exportKey(boolean exportPrivate) throws FormatException {
        if (this.publicKey == null) {
            generateKeyPair();
        }

        return toKeyObject(exportPrivate ? this.privateKey : null, this.publicKey);
    }

    /**
     * Any failure from loadKeys, including provider or spec errors, is reduced to a
     * FormatException that keeps only the message text.
     */
    public void setKey(Object obj) throws FormatException {
        try {
            loadKeys(obj);
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    /**
     * Completes a signature begun by initSignature and update; if the Signature was never
     * initialised for signing, the provider's SignatureException surfaces as FormatException.
     */
    public byte[] sign() throws FormatException {
        try {
            byte[] result = this.signature.sign();

            // For one algorithm with padded set to 0, the provider output is reshaped by
            // decodeBlocks using the current curve index.
            if (this.algorithm.equals(StringDecoder.decode(621, "")) && this.padded == 0) {
                result = CodecUtils.decodeBlocks(result, this.curve);
            }

            return result;
        } catch (SignatureException ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * Needs a Signature already initialised for verifying, with the data fed in through update.
     */
    public boolean verify(byte[] message) throws FormatException {
        try {
            if (this.algorithm.equals(StringDecoder.decode(231, ""))
                    || this.algorithm.equals(StringDecoder.decode(184, ""))) {
                // The parse result is used only as a test: input that does not parse as DER is
                // treated as another layout and converted by splitAndJoin before verification.
                SignatureParts pair = new SignatureParts();

                if (!CryptoUtil.parseDerSignature(message, pair)) {
                    message = CodecUtils.splitAndJoin(message);
                }
            }

            return this.signature.verify(message);
        } catch (SignatureException ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * Chains initSignature in signing mode, one update over the whole salt array, and sign;
     * writeConst is passed through as the PSS switch and saltLength as the PSS salt length.
     */
    public byte[] signData(String hashName, byte[] salt, boolean writeConst, int saltLength) throws FormatException {
        try {
            initSignature(hashName, true, writeConst, saltLength);

            // A null salt array fails here with NullPointerException, which this catch block does
            // not convert.
            update(salt, 0, salt.length);

            return sign();
        } catch (FormatException ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * The array named signature is the data fed through update, and salt is the value handed to
     * verify as the signature bytes.
     */
    public boolean verifyData(byte[] signature, String hashName, byte[] salt, boolean checkConst, int saltLength)
            throws FormatException {
        try {
            initSignature(hashName, false, checkConst, saltLength);

            update(signature, 0, signature.length);

            // One algorithm passes the value to verify unchanged; all others first lose a leading
            // zero byte through stripLeadingZero.
            if (this.algorithm.equals(StringDecoder.decode(6, ""))) {
                return verify(salt);
            }

            byte[] trimmed = CryptoUtil.stripLeadingZero(salt);
            return verify(trimmed);
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    /**
     * Builds the signature name as a decoded prefix plus the algorithm, reusing the cached
     * Signature when the name matches, then signs message in one pass.
     */
    public byte[] signMessage(byte[] message, String hashName, boolean writeConst) throws FormatException {
        try {
            String sigAlg = StringDecoder.decode(116, "") + this.algorithm;
            if (this.signature == null || !sigAlg.equals(this.signature.getAlgorithm())) {
                this.signature = Signature.getInstance(sigAlg, StringDecoder.decode(3, ""));
            }

            this.signature.initSign(this.privateKey);

            // For this algorithm the writeConst option is rejected, and the constant chosen by
            // keyConstant(hashName) is fed into the Signature before the message.
            if (this.algorithm.equals(StringDecoder.decode(4, ""))) {
                if (writeConst) {
                    throw new FormatException(StringDecoder.decode(1763, ""));
                }

                this.signature.update(keyConstant(hashName));
            }

            this.signature.update(message);
            byte[] result = this.signature.sign();

            // Same post-processing as sign: with padded 0 the result is reshaped by decodeBlocks
            // for the current curve.
            if (this.algorithm.equals(StringDecoder.decode(9, "")) && this.padded == 0) {
                result = CodecUtils.decodeBlocks(result, this.curve);
            }

            return result;
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * Mirrors signMessage for verification: hash is the signed data and salt the signature bytes,
     * with the same constant prefix rule.
     */
    public boolean verifyMessage(byte[] hash, String hashName, byte[] salt, boolean useConst)
            throws FormatException {
        try {
            String sigAlg = StringDecoder.unmask("", 135) + this.algorithm;
            if (this.signature == null || !sigAlg.equals(this.signature.getAlgorithm())) {
                this.signature = Signature.getInstance(sigAlg, StringDecoder.unmask("", 6));
            }

            this.signature.initVerify(this.publicKey);

            if (this.algorithm.equals(StringDecoder.unmask("", -6))) {
                if (useConst) {
                    throw new FormatException(StringDecoder.unmask("", 3));
                }
                this.signature.update(keyConstant(hashName));
            }

            // For two algorithms a signature that does not parse as DER is converted by
            // splitAndJoin first; stripLeadingZero then applies to every algorithm's signature
            // bytes.
            if (this.algorithm.equals(StringDecoder.unmask("", -59))
                    || this.algorithm.equals(StringDecoder.unmask("", -6))) {
                SignatureParts pair = new SignatureParts();

                if (!CryptoUtil.parseDerSignature(salt, pair)) {
                    salt = CodecUtils.splitAndJoin(salt);
                }
            }

            this.signature.update(hash);

            return this.signature.verify(CryptoUtil.stripLeadingZero(salt));
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    /**
     * Only one algorithm is accepted; anything else throws before a Cipher is created. Opmode 3
     * passed to init is Cipher.WRAP_MODE.
     */
    public byte[] wrapKey(byte[] keyData, boolean padded, byte[] label, Object hashName, String isDefault)
            throws FormatException {

        if (!this.algorithm.equals(StringDecoder.unmask("", 5))) {
            throw new FormatException(StringDecoder.unmask("", 42));
        }


        // The padded path builds the transformation around isDefault, so the same string names
        // both the transformation and the MGF1 digest below.
        if (padded) {
            try {
                String transformation = StringDecoder.unmask("", 22) + isDefault + StringDecoder.unmask("", 1953);

                if (this.cipher == null || !transformation.equals(this.cipher.getAlgorithm())) {
                    this.cipher = Cipher.getInstance(transformation, StringDecoder.unmask("", 6));
                }

                // With a null hashName the Cipher is initialised without OAEPParameterSpec,
                // leaving parameters to the provider; otherwise the OAEP digest, MGF1 digest and
                // label come from the arguments.
                if (hashName == null) {
                    this.cipher.init(3, this.publicKey);
                } else {
                    this.cipher.init(3, this.publicKey, new OAEPParameterSpec(
                            canonicalName(hashName.toString()),
                            StringDecoder.unmask("", 4), new MGF1ParameterSpec(canonicalName(isDefault)),
                            new PSource.PSpecified(label)));
                }

                // The raw keyData is wrapped as a SecretKeySpec under a decoded key algorithm
                // name; an empty keyData array makes SecretKeySpec throw, which becomes
                // FormatException.
                return this.cipher.wrap(new SecretKeySpec(keyData, StringDecoder.unmask("", 81)));
            } catch (Exception ex) {
                throw new FormatException(ex.getMessage());
            }
        }

        // Unpadded path: a fixed transformation, initialised with the public key and no parameter
        // spec.
        try {
            String transformation = StringDecoder.unmask("", 5);
            if (this.cipher == null || !transformation.equals(this.cipher.getAlgorithm())) {
                this.cipher = Cipher.getInstance(transformation, StringDecoder.unmask("", 90));
            }

            this.cipher.init(3, this.publicKey);
            return this.cipher.wrap(new SecretKeySpec(keyData, StringDecoder.unmask("", 55)));
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }

    }


    /**
     * Inverse of wrapKey with the private key; opmode 4 is Cipher.UNWRAP_MODE, and the padded,
     * label, hashName and isDefault arguments must match those used when wrapping.
     */
    public byte[] unwrapKey(byte[] encoded, boolean padded, byte[] label, Object hashName, String isDefault)
            throws FormatException {

        if (!this.algorithm.equals(StringDecoder.unmask("", 48))) {
            throw new FormatException(StringDecoder.unmask("", 1125));
        }

        if (padded) {
            try {
                String transformation = StringDecoder.unmask("", 143) + isDefault + StringDecoder.unmask("", 11);

                if (this.cipher == null || !transformation.equals(this.cipher.getAlgorithm())) {
                    this.cipher = Cipher.getInstance(transformation, StringDecoder.unmask("", 315));
                }

                if (hashName == null) {
                    this.cipher.init(4, this.privateKey);
                } else {
                    this.cipher.init(4, this.privateKey, new OAEPParameterSpec(
                            canonicalName(hashName.toString()),
                            StringDecoder.unmask("", 96), new MGF1ParameterSpec(canonicalName(isDefault)),
                            new PSource.PSpecified(label)));
                }

                // The third argument 3 is Cipher.SECRET_KEY, and getEncoded returns the recovered
                // raw key bytes.
                return this.cipher.unwrap(encoded, StringDecoder.unmask("", 30), 3).getEncoded();
            } catch (Exception ex) {
                throw new FormatException(ex.getMessage());
            }
        }

        try {
            String transformation = StringDecoder.unmask("", 665);
            if (this.cipher == null || !transformation.equals(this.cipher.getAlgorithm())) {
                this.cipher = Cipher.getInstance(transformation, StringDecoder.unmask("", 89));
            }

            this.cipher.init(4, this.privateKey);
            return this.cipher.unwrap(encoded, StringDecoder.unmask("", 60), 3).getEncoded();
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }

    }


    /**
     * Concatenates the five byte arrays into the agreement info, runs an EC agreement with the
     * keying-material spec, and trims the secret to the hash's key size in bytes.
     */
    public byte[] deriveKey(Block material, String hashName, byte[] p2, byte[] salt, byte[] size, byte[] xtra,
                            byte[] info)
            throws FormatException {
        byte[] parts = CodecUtils.concat(p2, salt, size, xtra, info);

        byte[] secret = deriveWithKeys(material, hashName, false, true, parts);

        // For example, if getKeySize returns 256 the key size is 32 bytes; a 48-byte secret is
        // then cut to its first 32 bytes, and a 16-byte secret is rejected.
        int keySize = CryptoUtil.getKeySize(hashName) / 8;

        if (keySize > secret.length) {
            throw new FormatException(StringDecoder.unmask("", -41));
        }

        if (keySize == secret.length) {
            return secret;
        }

        byte[] out = new byte[keySize];
        System.arraycopy(secret, 0, out, 0, keySize);
        return out;
    }


    /**
     * Index 12 is refused outright; other indices get a plain agreement secret that applyCipher
     * processes with p2, salt and size.
     */
    public byte[] deriveKeyMaterial(Block material, int index, byte[] p2, byte[] salt, byte[] size)
            throws FormatException {
        if (index == 12) {
            throw new FormatException(StringDecoder.unmask("", -24));
        }
        // The empty type name and both flags false select the plain agreement branch of
        // deriveSecret, so no keying-material spec is built.
        byte[] secret = deriveWithKeys(material, "", false, false, null);
        return CodecUtils.applyCipher(index, p2, secret, salt, size);
    }


    /**
     * Builds JCA-style EC keys from two Block objects on the curve named by own.keyType; peer
     * supplies only its public point.
     */
    public static byte[] deriveSecret(Block own, Block peer, String hashName, boolean salt,
                                      boolean writeConst, byte[] info) throws FormatException {
        try {
            String typeName = Block.typeNameOf(own.keyType);
            ECParameterSpec spec = EcCurveTable.lookupCurve(own.keyType);

            // Simple-type blocks keep the private scalar in secretX; others keep it in publicKey,
            // and that array is used as the scalar instead.
            byte[] secretBytes = own.isSimpleType() ? own.secretX : own.publicKey;

            ECPrivateKeyImpl privateKey = new ECPrivateKeyImpl(toBigInteger(secretBytes),
                    toBigInteger(own.publicX), toBigInteger(own.publicY), spec, typeName);

            EcPublicKeyImpl publicKey = new EcPublicKeyImpl(toBigInteger(peer.publicX),
                    toBigInteger(peer.publicY), spec, typeName);

            KeyAgreement agree;
            // With writeConst the agreement name embeds hashName, and the parameter spec is
            // created by reflection through a constructor taking the info bytes.
            if (writeConst) {
                agree = KeyAgreement.getInstance(
                        StringDecoder.decode(5, "") + hashName + StringDecoder.decode(3363, ""),
                        StringDecoder.decode(2065, ""));

                // the keying material spec class is loaded by name and built from the info bytes
                Class<?> specClass = Class.forName(StringDecoder.unmask("", 477));

                Constructor<?> ctor = specClass.getConstructor(byte[].class);

                agree.init(privateKey, (AlgorithmParameterSpec) ctor.newInstance(new Object[]{info}));
            } else {
                // Without writeConst, salt only switches between two decoded agreement names, and
                // info is ignored.
                String name = salt ? StringDecoder.decode(198, "") : StringDecoder.decode(-79, "");

                agree = KeyAgreement.getInstance(name, StringDecoder.decode(5, ""));
                agree.init(privateKey);
            }

            // A single doPhase with lastPhase true completes the two-party agreement before
            // generateSecret.
            agree.doPhase(publicKey, true);

            return agree.generateSecret();
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * Chooses between a PSS signature configured through PSSParameterSpec and a plain
     * digest-plus-algorithm signature, then initialises it for signing or verifying with the
     * stored key.
     */
    public void initSignature(String digest, boolean signing, boolean pss, int saltLen)
            throws FormatException {
        try {
            String sigAlg;

            if (pss) {
                sigAlg = digest + StringDecoder.unmask("", 105);
                if (this.signature == null || !sigAlg.equals(this.signature.getAlgorithm())) {
                    this.signature = Signature.getInstance(sigAlg, StringDecoder.unmask("", 66));
                }

                // A negative salt length falls back to the digest's size in bytes, for example 256
                // bits giving 32.
                if (saltLen < 0) {
                    saltLen = CryptoUtil.getKeySize(digest) / 8;
                }

                // The same digest name serves the message hash and MGF1, and the trailer field is
                // the JCA default.
                PSSParameterSpec params = new PSSParameterSpec(digest, StringDecoder.unmask("", 1769),
                        new MGF1ParameterSpec(digest), saltLen, PSSParameterSpec.DEFAULT.getTrailerField());

                this.signature.setParameter(params);
            } else {
                sigAlg = digest + StringDecoder.unmask("", 1643) + this.algorithm;

                if (this.signature == null || !sigAlg.equals(this.signature.getAlgorithm())) {
                    this.signature = Signature.getInstance(sigAlg, StringDecoder.unmask("", 459));
                }
            }

            // Initialising here resets any data fed before, so update must come after this call.
            if (signing) {
                this.signature.initSign(this.privateKey);
            } else {
                this.signature.initVerify(this.publicKey);
            }

        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }


    /**
     * Forwards to the cached Signature; before any initialising call the field is null and this
     * throws NullPointerException rather than FormatException.
     */
    public void update(byte[] input, int offset, int length) throws FormatException {
        try {
            this.signature.update(input, offset, length);
        } catch (SignatureException ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    /**
     * Replaces both stored keys with a fresh pair; each branch draws randomness from a named
     * SecureRandom obtained from a provider.
     */
    public final void generateKeyPair() throws FormatException {
        KeyPairGenerator generator;

        if (this.algorithm.equals(StringDecoder.unmask("", 24))
                || this.algorithm.equals(StringDecoder.unmask("", 305))) {
            // curve name chosen by the configured curve index
            String curveName;
            // Only indices 0, 1, 2 and 7 to 10 map to a curve name; any other index yields an
            // empty name, which the provider must reject.
            switch (this.curve) {
                case 0:
                    curveName = StringDecoder.decode(4, "");
                    break;
                case 1:
                    curveName = StringDecoder.decode(1449, "");
                    break;
                case 2:
                    curveName = StringDecoder.decode(74, "");
                    break;
                case 10:
                    curveName = StringDecoder.decode(5, "");
                    break;
                case 9:
                    curveName = StringDecoder.decode(10, "");
                    break;
                case 8:
                    curveName = StringDecoder.decode(3245, "");
                    break;
                case 7:
                    curveName = StringDecoder.decode(2205, "");
                    break;
                default:
                    curveName = "";
            }

            ECGenParameterSpec spec = new ECGenParameterSpec(curveName);
            try {
                generator = KeyPairGenerator.getInstance(this.algorithm, StringDecoder.unmask("", 5));
                generator.initialize(spec,
                        SecureRandom.getInstance(StringDecoder.unmask("", 112), StringDecoder.unmask("", -30)));
            } catch (Exception ex) {
                throw new FormatException(ex.getMessage());
            }
        } else if (this.algorithm.equals(StringDecoder.unmask("", 165))) {
            // Uses blockSize as the modulus length and the fixed public exponent F4, which is
            // 65537.
            RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(this.blockSize, RSAKeyGenParameterSpec.F4);
            try {
                generator = KeyPairGenerator.getInstance(this.algorithm, StringDecoder.unmask("", -122));
                generator.initialize(spec,
                        SecureRandom.getInstance(StringDecoder.unmask("", 1071), StringDecoder.unmask("", 2)));
            } catch (Exception ex) {
                throw new FormatException(ex.getMessage());
            }
        } else if (this.algorithm.equals(StringDecoder.unmask("", 4))) {
            try {
                generator = KeyPairGenerator.getInstance(this.algorithm, StringDecoder.unmask("", 4));
                // This branch passes only blockSize as a key length, with no further parameter
                // spec.
                generator.initialize(this.blockSize,
                        SecureRandom.getInstance(StringDecoder.unmask("", -18), StringDecoder.unmask("", 6)));
            } catch (Exception ex) {
                throw new FormatException(ex.getMessage());
            }
        } else {
            generator = null;
        }

        KeyPair pair = generator.generateKeyPair();
        this.privateKey = pair.getPrivate();
        this.publicKey = pair.getPublic();
    }

    /**
     * Returns null for null or empty input so callers can test presence; otherwise reads the bytes
     * as an unsigned magnitude, so {0xFF} gives 255 rather than -1.
     */
    public static BigInteger toBigInteger(byte[] input) {

        if (isEmpty(input)) {
            return null;
        }

        return new BigInteger(1, input);
    }

    public static boolean isEmpty(byte[] input) {
        return input == null || input.length == 0;
    }

    /**
     * Uppercases the name and maps five specific inputs to other spellings; any other name is
     * returned uppercased.
     */
    public static String canonicalName(String name) {
        String upper = name.toUpperCase();

        if (upper.equals(StringDecoder.unmask("", 191))) {
            return StringDecoder.unmask("", 105);
        }
        if (upper.equals(StringDecoder.unmask("", 120))) {
            return StringDecoder.unmask("", 6);
        }
        if (upper.equals(StringDecoder.unmask("", -78))) {
            return StringDecoder.unmask("", -54);
        }
        if (upper.equals(StringDecoder.unmask("", 133))) {
            return StringDecoder.unmask("", 4);
        }
        if (upper.equals(StringDecoder.unmask("", 57))) {
            return StringDecoder.unmask("", 79);
        }
        return upper;
    }


    /**
     * Returns null when both keys are null and when the public key is none of the three handled
     * types.
     */
    public final Object toKeyObject(PrivateKey privateKey, PublicKey publicKey) {

        if (privateKey == null && publicKey == null) {
            return null;
        }

        // EC coordinates and scalar are sized by Block.fitToLength to the curve's key size, and
        // keyType records the current curve index.
        if (publicKey instanceof ECPublicKey) {
            Block result = new Block();

            if (privateKey != null) {
                ECPrivateKey priv = (ECPrivateKey) privateKey;
                result.secretX = Block.fitToLength(priv.getS().toByteArray(),
                        Block.keySizeOf(this.curve));
            }

            ECPublicKey pub = (ECPublicKey) publicKey;
            result.publicX = Block.fitToLength(pub.getW().getAffineX().toByteArray(),
                    Block.keySizeOf(this.curve));
            result.publicY = Block.fitToLength(pub.getW().getAffineY().toByteArray(),
                    Block.keySizeOf(this.curve));
            result.keyType = this.curve;

            return result;
        }

        // Only the private exponent is exported, not primes or CRT values; each field keeps any
        // leading sign byte from toByteArray, which toBigInteger reads back to the same value.
        if (publicKey instanceof RSAPublicKey) {
            Packet result = new Packet();

            if (privateKey != null) {
                RSAPrivateKey priv = (RSAPrivateKey) privateKey;
                result.privateExponent = priv.getPrivateExponent().toByteArray();
            }

            RSAPublicKey pub = (RSAPublicKey) publicKey;

            result.publicExponent = pub.getPublicExponent().toByteArray();
            result.modulus = pub.getModulus().toByteArray();

            return result;
        }

        // DSA output always carries the domain parameters and y, with x present only when a
        // private key is given.
        if (publicKey instanceof DSAPublicKey) {
            DsaKeyParams result = new DsaKeyParams();

            DSAPublicKey pub = (DSAPublicKey) publicKey;

            DSAParams params = pub.getParams();

            result.p = params.getP().toByteArray();
            result.q = params.getQ().toByteArray();
            result.g = params.getG().toByteArray();
            result.y = ((DSAPublicKey) publicKey).getY().toByteArray();

            if (privateKey != null) {
                result.x = ((DSAPrivateKey) privateKey).getX().toByteArray();
            }

            return result;
        }

        return null;
    }


    /**
     * Builds public and private key specs from whichever fields are present and replaces only the
     * keys whose spec was built; a null input leaves both keys unchanged.
     */
    public final void loadKeys(Object encodedKeys) throws Exception {

        if (encodedKeys == null) {
            return;
        }

        KeyFactory factory = null;
        KeySpec privateSpec = null;
        KeySpec publicSpec = null;

        if (encodedKeys instanceof Packet) {
            Packet key = (Packet) encodedKeys;
            factory = KeyFactory.getInstance(StringDecoder.decode(1159, ""), StringDecoder.decode(1219, ""));

            // Without a public exponent no public key is built, and any public key already stored
            // is kept.
            if (!isEmpty(key.publicExponent)) {
                publicSpec = new RSAPublicKeySpec(toBigInteger(key.modulus),
                        toBigInteger(key.publicExponent));
            }

            if (!isEmpty(key.privateExponent)) {
                // Falls back to a plain modulus-and-exponent private spec unless the public
                // exponent and both primes are present.
                if (isEmpty(key.publicExponent) || isEmpty(key.primeP) || isEmpty(key.primeQ)) {
                    privateSpec = new RSAPrivateKeySpec(toBigInteger(key.modulus),
                            toBigInteger(key.privateExponent));
                } else {
                    BigInteger priv = toBigInteger(key.privateExponent);
                    BigInteger p = toBigInteger(key.primeP);
                    BigInteger q = toBigInteger(key.primeQ);
                    // Missing CRT values are computed from the others; for example d=7, p=11, q=3
                    // gives d mod 10 = 7, d mod 2 = 1 and q inverse mod p = 4, since 3*4 = 12 is 1
                    // mod 11.
                    BigInteger exp1 = isEmpty(key.primeExponentP) ? priv.mod(p.subtract(BigInteger.ONE)) : toBigInteger(key.primeExponentP);
                    BigInteger exp2 = isEmpty(key.primeExponentQ) ? priv.mod(q.subtract(BigInteger.ONE)) : toBigInteger(key.primeExponentQ);
                    BigInteger coef = isEmpty(key.crtCoefficient) ? q.modInverse(p) : toBigInteger(key.crtCoefficient);
                    privateSpec = new RSAPrivateCrtKeySpec(toBigInteger(key.modulus),
                            toBigInteger(key.publicExponent), priv, p, q, exp1, exp2, coef);
                }
            }
        } else if (encodedKeys instanceof Block) {
            Block key = (Block) encodedKeys;
            factory = KeyFactory.getInstance(StringDecoder.decode(3, ""), StringDecoder.decode(589, ""));
            BigInteger x = null;
            BigInteger y = null;
            BigInteger s = null;

            if (!isEmpty(key.publicX) && !isEmpty(key.publicY)) {
                x = toBigInteger(key.publicX);
                y = toBigInteger(key.publicY);
            }

            if (!isEmpty(key.secretX)) {
                s = toBigInteger(key.secretX);
            }

            // At least a full public point or a private scalar must be present; a single
            // coordinate counts as no point.
            if ((x == null || y == null) && (s == null)) {
                throw new FormatException(StringDecoder.decode(1421, ""));
            }

            ECParameterSpec spec = EcCurveTable.lookupCurve(key.keyType);

            if (x != null && y != null) {
                publicSpec = new ECPublicKeySpec(new ECPoint(x, y), spec);
            }

            if (s != null) {
                privateSpec = new ECPrivateKeySpec(s, spec);
            }

            // The curve index follows the loaded key, so later export, signing and generation use
            // this curve.
            this.curve = key.keyType;
        } else if (encodedKeys instanceof DsaKeyParams) {
            DsaKeyParams key = (DsaKeyParams) encodedKeys;
            BigInteger p = null;
            BigInteger q = null;
            BigInteger g = null;
            BigInteger y = null;
            BigInteger x = null;

            if (!isEmpty(key.p)) {
                p = toBigInteger(key.p);
            }
            if (!isEmpty(key.q)) {
                q = toBigInteger(key.q);
            }
            if (!isEmpty(key.g)) {
                g = toBigInteger(key.g);
            }
            if (!isEmpty(key.y)) {
                y = toBigInteger(key.y);
            }


            if (!isEmpty(key.x)) {
                x = toBigInteger(key.x);
            }

            // Domain parameters p, q and g are mandatory, and at least one of y and x must be
            // present.
            if (p == null || q == null || g == null) {
                throw new FormatException(StringDecoder.decode(122, ""));
            }

            if (y == null && x == null) {
                throw new FormatException(StringDecoder.decode(343, ""));
            }

            // A missing public value is derived as g^x mod p; for example g=2, x=5, p=23 gives 32
            // mod 23 = 9.
            if (y == null) {
                y = g.modPow(x, p);
            }

            factory = KeyFactory.getInstance(StringDecoder.decode(159, ""), StringDecoder.decode(14, ""));

            publicSpec = new DSAPublicKeySpec(y, p, q, g);

            if (x != null) {
                privateSpec = new DSAPrivateKeySpec(x, p, q, g);
            }
        }

        if (publicSpec != null) {
            this.publicKey = factory.generatePublic(publicSpec);
        }

        if (privateSpec != null) {
            this.privateKey = factory.generatePrivate(privateSpec);
        }

    }

    /**
     * Uppercases any non-empty name before matching; a null name, or one matching the first
     * decoded name, gets EMPTY_KEY, and an unmatched name throws.
     */
    public final byte[] keyConstant(String keyName) throws FormatException {

        if (!Base64Utils.isEmptyString(keyName)) {
            keyName = keyName.toUpperCase();
        }

        if (keyName == null || keyName.equals(StringDecoder.unmask("", 651)))
            return BlockEngine.EMPTY_KEY;

        if (keyName.equals(StringDecoder.unmask("", 301)))
            return BlockEngine.KEY_TYPE_ONE;

        if (keyName.equals(StringDecoder.unmask("", 209)))
            return BlockEngine.KEY_TYPE_TWO;

        if (keyName.equals(StringDecoder.unmask("", -26)))
            return BlockEngine.KEY_TYPE_THREE;

        if (keyName.equals(StringDecoder.unmask("", -27)))
            return BlockEngine.KEY_TYPE_FOUR;

        throw new FormatException(StringDecoder.unmask("", 207));
    }


    /**
     * Exports the current keys through toKeyObject and uses them as the own side of deriveSecret;
     * this cast succeeds only for EC keys, since other key types produce a Packet, a DsaKeyParams
     * or null.
     */
    public final byte[] deriveWithKeys(Block material, String typeName, boolean salt, boolean writeConst,
                                       byte[] info) throws FormatException {
        Object keys = toKeyObject(this.privateKey, this.publicKey);

        return deriveSecret((Block) keys, material, typeName, salt, writeConst, info);
    }

}

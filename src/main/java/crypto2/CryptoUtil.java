/*
 * Provides static helpers that route requests for keys, ciphers, digests, MACs, engines and random
 * sources to StorageProvider, either the shared provider or one built for a given type. Signing,
 * verification and RSA wrapping are chosen by the runtime class of the key object: Packet goes to
 * AsymmetricEngine, DsaKeyParams to DsaSigner and Block to CryptoEngine. When
 * StorageProvider.isLocal() is true, most of these calls go to a BlockEngine instead. The class
 * also holds its own DSA signing loop with raw or DER output, DER signature parsing and encoding,
 * byte-array resizing for key components, PBKDF2 derivation, and prime search within a congruence
 * class. Its only shared state is formatParser, which the static initializer builds and the
 * parseKey methods read.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Every member is static, so the only state that calls share is formatParser.
 */
public class CryptoUtil
{
    /**
     * Assigned once in the static block and read by parseKey and parseKeyForType; it is public and
     * not final, so other code can replace the pattern those two methods use.
     */
    public static PatternMatcher formatParser;

    public static void setHeight(AbstractCipherBuilder builder, int value)
    {
        // Writes the builder's field directly, with no range check.
        builder.tagSize = value;
    }

    public static void setIndex(AbstractCipherBuilder builder, int value)
    {
        // Like setHeight, this stores the value unchecked in the builder field.
        builder.padding = value;
    }

    public static void setBytes(AbstractCipherBuilder builder, byte[] key) throws FormatException
    {
        // Curve-based builders receive the key through the AbstractCurveAlgorithm type, and all
        // other builders through the base setKey; setSecondaryBytes splits the IV the same way.
        if (builder instanceof AbstractCurveAlgorithm)
        {
            ((AbstractCurveAlgorithm) builder).setKey(key);
        }
        else
        {
            builder.setKey(key);
        }
    }

    public static void setSecondaryBytes(AbstractCipherBuilder builder, byte[] iv) throws FormatException
    {
        if (builder instanceof AbstractCurveAlgorithm)
        {
            ((AbstractCurveAlgorithm) builder).setIv(iv);
        }
        else
        {
            builder.setIv(iv);
        }
    }

    public static byte[] getPayload(AbstractCipherBuilder builder) throws FormatException
    {
        // Returns the builder's own array rather than a copy, so a caller that changes the bytes
        // also changes the builder's IV.
        return builder.iv;
    }

    public static void setCount(AbstractCipherBuilder builder, int size) throws FormatException
    {
        // The size goes through setIvSize, while getLength reads the ivSize field back directly.
        builder.setIvSize(size);
    }

    public static int getLength(AbstractCipherBuilder builder) throws FormatException
    {
        return builder.ivSize;
    }

    public static int getSize(AbstractCipherBuilder builder)
    {
        return builder.blockSize;
    }

    public static void setChecked(CipherParams params, int size) throws FormatException
    {
        // The size is stored only if matchesRange finds it in one of params.keySpecs; otherwise
        // throwRangeError always throws, so blockSize keeps its old value.
        if (matchesRange(params.keySpecs, size))
        {
            params.blockSize = size;
        }
        else
        {
            throwRangeError(params.keySpecs);
        }
    }

    public static int getChecked(CipherParams params) throws FormatException
    {
        return params.blockSize;
    }

    public static Object getValue(CipherParams params, boolean full) throws FormatException
    {
        // The types are tested in a fixed order and the first match wins, so an object that is
        // both a BlockEngine and a CryptoEngine is exported through the BlockEngine branch.
        if (params instanceof BlockEngine)
        {
            return ((BlockEngine) params).exportKey(full);
        }
        else if (params instanceof AsymmetricEngine)
        {
            return ((AsymmetricEngine) params).generateKeys(full);
        }
        else if (params instanceof DsaSigner)
        {
            return ((DsaSigner) params).generateKeyPair(full);
        }
        else if (params instanceof RsaKeyPairGenerator)
        {
            return ((RsaKeyPairGenerator) params).generateKeyPair(full);
        }
        else if (params instanceof CryptoEngine)
        {
            return ((CryptoEngine) params).exportKey(full);
        }

        // Reached only when params is none of the five key-producing engine types.
        throw new FormatException(StringDecoder.lookup(55, ""));
    }

    /** Refuses an IV that is missing or not of the given length. */
    public static void checkIv(int length, byte[] iv) throws FormatException
    {
        // A null IV counts as a mismatch. With length 0, an empty array passes; with length 16, a
        // 12-byte IV throws.
        if (iv == null || iv.length != length)
        {
            throw new FormatException("IV must be " + length + " bytes");
        }
    }

    public static int getRounds(BufferedTransform transform)
    {
        return transform.offset;
    }

    public static int getKeySize(String name)
    {
        // Compares name case-insensitively against decoded names, in a fixed order, and the first
        // match sets the result: 160, then 256, 224, 384, 512 or 128. Any other name yields -1,
        // which callers must treat as "unknown" rather than as a size.
        return Base64Utils.equalsIgnoreCaseStr(name, StringDecoder.lookup(3, "")) ? 160 : (((!name.equalsIgnoreCase(StringDecoder.lookup(215, ""))) && (!name.equalsIgnoreCase(StringDecoder.lookup(-86, "")))) ? (((!name.equalsIgnoreCase(StringDecoder.lookup(583, ""))) && (!name.equalsIgnoreCase(StringDecoder.lookup(5, "")))) ? (((!name.equalsIgnoreCase(StringDecoder.lookup(4, ""))) && (!name.equalsIgnoreCase(StringDecoder.lookup(667, "")))) ? (((!name.equalsIgnoreCase(StringDecoder.lookup(46, ""))) && (!name.equalsIgnoreCase(StringDecoder.lookup(4, "")))) ? (name.equalsIgnoreCase(StringDecoder.lookup(162, "")) ? 128 : (-1)) : 512) : 384) : 224) : 256);
    }

    public static byte[] getKeyData(BufferedTransform transform)
    {
        // Returns the transform's result array itself, not a copy.
        return transform.result;
    }

    public static void applyKey(KeyedParameters mac, byte[] key) throws FormatException
    {
        mac.setKey(key);
    }

    public static AbstractCipherBuilder parseKey(String text) throws FormatException
    {
        // Group 1 of the formatParser match supplies the name passed to openFile, so the pattern
        // must define at least one capture group.
        MatchCursor cursor = new MatchCursor(text, formatParser.pattern.matcher(text));

        if (cursor.found)
        {
            return StorageProvider.provider.openFile(cursor.group(1));
        }
        else
        {
            // The unmatched input text is embedded in the exception message.
            throw new FormatException(StringDecoder.decode("", 6) + text + StringDecoder.decode("", -24));
        }
    }

    public static AbstractCipherBuilder parseKeyForType(String text, int type) throws FormatException
    {
        MatchCursor cursor = new MatchCursor(text, formatParser.pattern.matcher(text));

        if (cursor.found)
        {
            // Same as parseKey, but the name is resolved through a provider created for the given
            // type rather than the shared one.
            return StorageProvider.createProvider(type).openFile(cursor.group(1));
        }
        else
        {
            throw new FormatException(StringDecoder.decode("", 24) + text + StringDecoder.decode("", 89));
        }
    }

    public static KeyHolder2 getDigest(String name) throws FormatException
    {
        // The same openStream lookup that fillRandomRange uses to find its random source.
        return StorageProvider.provider.openStream(name);
    }

    public static SecureRandom createSecureRandom(String algorithm)
    {
        try
        {
            // In this branch the SecureRandom comes from one named provider; otherwise getInstance
            // searches the installed providers in their preference order.
            if (Defaults.useDefaultProvider)
            {
                // Each branch substitutes its own default algorithm name when none is given.
                if (algorithm == null)
                {
                    algorithm = StringDecoder.lookup(48, "");
                }

                return SecureRandom.getInstance(algorithm, StringDecoder.lookup(15, ""));
            }

            if (algorithm == null)
            {
                algorithm = StringDecoder.lookup(-4, "");
            }

            return SecureRandom.getInstance(algorithm);
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown algorithm or a missing provider, is rethrown with
            // only its message. Because the method declares no checked exceptions, this exception
            // type is unchecked.
            throw new ProtocolException(e.getMessage());
        }
    }

    public static BufferedTransform getCipher(String name) throws FormatException
    {
        return StorageProvider.provider.openIndex(name);
    }

    public static BufferedTransform getCipherForType(String name, int type) throws FormatException
    {
        return StorageProvider.createProvider(type).openIndex(name);
    }

    public static BufferedTransform getBlockCipher(String name) throws FormatException
    {
        return StorageProvider.provider.openCursor(name);
    }

    public static byte[] processWithCipher(String name, byte[] data) throws FormatException
    {
        int offset = 0;
        int length = data.length;
        // A fresh cipher is looked up on every call, so nothing carries over between calls; null
        // data fails at data.length before the lookup.
        BufferedTransform cipher = getCipher(name);
        return cipher.processRange(data, offset, length);
    }

    public static KeyedParameters getMac(String name) throws FormatException
    {
        return StorageProvider.provider.openBlob(name);
    }

    public static CipherParams getEngine(String name) throws FormatException
    {
        return StorageProvider.provider.openStore(name);
    }

    public static byte[] randomBytes(int count)
    {
        // A count of zero gives an empty array; a negative count throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[count];
        fillRandomRange(bytes, 0, count);
        return bytes;
    }

    public static byte[] randomBytesFrom(KeyHolder2 source, int count)
    {
        byte[] bytes = new byte[count];
        fillRandomRangeFrom(source, bytes, 0, count);
        return bytes;
    }

    public static void fillRandom(byte[] target)
    {
        fillRandomRange(target, 0, target.length);
    }

    public static void fillRandomFrom(KeyHolder2 source, byte[] target)
    {
        fillRandomRangeFrom(source, target, 0, target.length);
    }

    public static void fillRandomRange(byte[] target, int offset, int length)
    {
        String name = StringDecoder.lookup(561, "");

        KeyHolder2 source = null;
        try
        {
            // A FormatException from the lookup is ignored, so a missing named source falls
            // through to the SecureRandomSource fallback below.
            source = StorageProvider.provider.openStream(name);
        }
        catch (FormatException e)
        {
        }
        if (source == null)
            source = new SecureRandomSource();
        fillRandomRangeFrom(source, target, offset, length);
    }

    public static void fillRandomRangeFrom(KeyHolder2 source, byte[] target, int offset, int length)
    {
        int size = target.length;

        // Clamps the request to the space left after offset. For example, a 10-byte target with
        // offset 4 and length 8 fills only 6 bytes; an offset past the end gives a negative length
        // and the allocation throws.
        length = Math.min(length, size - offset);
        byte[] buffer = new byte[length];
        // The code relies on source.setKey writing random bytes into the buffer it is given,
        // because the buffer is copied into the target right afterwards.
        source.setKey(buffer);

        System.arraycopy(buffer, 0, target, offset, length);
    }

    public static byte[] encrypt(Object key, byte[] data, String algorithm) throws FormatException
    {
        // Defaults to the non-randomized padding or signing mode.
        return encrypt(key, data, algorithm, false);
    }

    public static byte[] encrypt(Object key, byte[] data, String algorithm, boolean randomized) throws FormatException
    {
        if (StorageProvider.isLocal())
        {
            // A default engine name is kept for keys that are neither DsaKeyParams nor Block.
            String engineName = StringDecoder.decode("", 24);

            if (key instanceof DsaKeyParams)
            {
                engineName = StringDecoder.decode("", 148);
            }
            else
            {
                if (key instanceof Block)
                {
                    engineName = StringDecoder.decode("", 125);
                }
            }

            CipherParams params = getEngine(engineName);
            BlockEngine operator = (BlockEngine) params;

            operator.setKey(key);

            // The -1 is passed through unchanged, as encryptDefault does for saltLength.
            return operator.signData(algorithm, data, randomized, (-1));
        }

        // Edwards Block keys with an empty algorithm skip the digest step: Edwards key material
        // signs the raw message, while other key material signs a SHA-1 hash through
        // engine.decrypt.
        if ((key instanceof Block) && ((Block) key).isEdwards() && Base64Utils.isEmptyString(algorithm))
        {
            Block block = (Block) key;
            CryptoEngine engine = (CryptoEngine) getEngine(StringDecoder.decode("", 915));
            engine.locked = false;

            engine.importKey(block);

            byte[] result;

            if (engine.keyMaterial.isEdwards())
            {
                result = engine.signMessage(data);
            }
            else
            {
                Sha1Digest digest = new Sha1Digest();
                byte[] hash = digest.hash(data);
                result = engine.decrypt(hash);
            }

            return result;
        }

        // Outside the local and Edwards paths, algorithm first names the digest applied to data,
        // and the digest is then passed on as the payload with the same algorithm name.
        BufferedTransform cipher = getCipher(algorithm);

        data = cipher.processAll(data);

        return encryptDefault(key, data, algorithm, randomized);
    }

    public static byte[] encryptDefault(Object key, byte[] data, String algorithm, boolean randomized) throws FormatException
    {
        // Uses the same name for the MGF as for the digest, saltLength -1, raw rather than DER
        // output, and the hash prefix.
        return encryptFull(key, data, algorithm, randomized, algorithm, (-1), false, true);
    }

    public static byte[] encryptFull(Object key, byte[] data, String algorithm, boolean randomized, String mgfAlgorithm, int saltLength, boolean derEncoded, boolean withHashPrefix) throws FormatException
    {
        // In local mode the key is handed to a BlockEngine chosen by key class, and none of the
        // branches below run.
        if (StorageProvider.isLocal())
        {
            String engineName = StringDecoder.decode("", 6);

            if (key instanceof DsaKeyParams)
            {
                engineName = StringDecoder.decode("", 2583);
            }
            else
            {
                if (key instanceof Block)
                {
                    engineName = StringDecoder.decode("", 74);
                }
            }

            CipherParams params = getEngine(engineName);

            BlockEngine operator = (BlockEngine) params;

            operator.setKey(key);

            return operator.signMessage(data, algorithm, randomized);
        }

        if ((key instanceof Packet))
        {
            byte[] result;
            CipherParams params = getEngine(StringDecoder.decode("", 795));

            AsymmetricEngine rsa = (AsymmetricEngine) params;

            rsa.setKeyParameters((Packet) key);

            // withHashPrefix decides whether the algorithm's hash prefix or
            // AsymmetricEngine.nullHashPrefix goes in. randomized then chooses oaepPad, with a new
            // SecureRandomSource, over the deterministic emsaEncode.
            if (withHashPrefix)
            {
                if (randomized)
                {
                    SecureRandomSource random = new SecureRandomSource();
                    result = rsa.oaepPad(data, algorithm, mgfAlgorithm, saltLength, random);
                }
                else
                {
                    result = rsa.emsaEncode(data, AsymmetricEngine.getHashPrefix(algorithm));
                }
            }
            else
            {
                if (randomized)
                {
                    SecureRandomSource random = new SecureRandomSource();
                    result = rsa.oaepPad(data, AsymmetricEngine.nullHashPrefix, mgfAlgorithm, saltLength, random);
                }
                else
                {
                    result = rsa.emsaEncode(data, AsymmetricEngine.nullHashPrefix);
                }
            }

            return result;
        }

        if ((key instanceof DsaKeyParams))
        {
            CipherParams params = getEngine(StringDecoder.decode("", (-57)));

            DsaSigner signer = (DsaSigner) params;

            signer.importKey((DsaKeyParams) key);

            if (derEncoded)
            {
                // This only ever raises subgroupBits to 1; when derEncoded is false, the value the
                // signer already holds decides the output format below.
                signer.subgroupBits = 1;
            }

            if (data == null)
            {
                throw new InvalidDataException(StringDecoder.decode("", 5));
            }

            // The algorithm must exactly (case-sensitively) equal one of the decoded names; null
            // is rejected before any name is compared.
            if ((algorithm == null) || ((!algorithm.equals(StringDecoder.decode("", 21))) && (!algorithm.equals(StringDecoder.decode("", 170))) && (!algorithm.equals(StringDecoder.decode("", 135))) && (!algorithm.equals(StringDecoder.decode("", 70))) && (!algorithm.equals(StringDecoder.decode("", 112))) && (!algorithm.equals(StringDecoder.decode("", 5))) && (!algorithm.equals(StringDecoder.decode("", -36))) && (!algorithm.equals(StringDecoder.decode("", 2915))) && (!algorithm.equals(StringDecoder.decode("", 5))) && (!algorithm.equals(StringDecoder.decode("", 129))) && (!algorithm.equals(StringDecoder.decode("", -62)))))
            {
                throw new FormatException(StringDecoder.decode("", 3));
            }

            if (signer.generator == null)
            {
                throw new FormatException(StringDecoder.decode("", -61));
            }

            if (signer.privateKey == null)
            {
                throw new FormatException(StringDecoder.decode("", 168));
            }

            // The byte length is rounded down from the order's bit length, so a 160-bit order
            // gives 20 bytes; each nonce is built from that many random bytes.
            int size = signer.order.bitLength() / 8;
            BigInteger message = signer.hashValue(data);
            byte[] rBytes;
            byte[] sBytes;

            // retry with a fresh nonce until both halves have exactly the order's byte length
            do
            {
                BigInteger nonce = new BigInteger(1, randomBytes(size));

                // In a do-while(true), continue re-tests the constant condition, so each rejected
                // nonce starts a new draw.
                if (nonce.equals(BigInteger.ZERO))
                {
                    continue;
                }
                if (nonce.compareTo(signer.order) >= 0)
                {
                    continue;
                }

                // r = (g^k mod p) mod q and s = k^-1 (H + x r) mod q, with k the nonce, H the
                // hashed message, x the private key, p the prime and q the order.
                BigInteger r = signer.generator.modPow(nonce, signer.prime);

                r = r.mod(signer.order);

                BigInteger nonceInverse = nonce.modInverse(signer.order);

                BigInteger sum = message.add(signer.privateKey.multiply(r));

                BigInteger s = nonceInverse.multiply(sum);

                s = s.mod(signer.order);

                rBytes = toUnsignedBytes(r);

                sBytes = toUnsignedBytes(s);

                // toUnsignedBytes drops only a sign byte, so a value with a zero high byte comes
                // out short. With size 20, an r of 19 bytes forces a new nonce, which keeps the
                // raw r||s output at exactly 2*size bytes.
                if ((rBytes.length != size) ||
                        (sBytes.length != size))
                {
                    continue;
                }
                break;
            }
            while (true);

            byte[] signature;

            // A value of 0 gives the raw concatenation, 1 gives DER via encodeDerSignature, and
            // any other value is rejected.
            if (signer.subgroupBits == 0)
            {
                signature = new byte[rBytes.length + sBytes.length];

                System.arraycopy(rBytes, 0, signature, 0, rBytes.length);

                System.arraycopy(sBytes, 0, signature, rBytes.length, sBytes.length);
            }
            else
            {
                if (signer.subgroupBits == 1)
                {
                    signature = encodeDerSignature(rBytes, sBytes);
                }
                else
                {
                    throw new FormatException(StringDecoder.decode("", 182));
                }
            }
            return signature;
        }

        if ((key instanceof Block))
        {
            Block block = (Block) key;

            CryptoEngine engine;
            // The Edwards flag chooses which engine name is looked up; derEncoded switches that
            // engine to mode 1 before data is processed.
            if (block.isEdwards())
            {
                engine = (CryptoEngine) getEngine(StringDecoder.decode("", 8));
            }
            else
            {
                engine = (CryptoEngine) getEngine(StringDecoder.decode("", 4));
            }

            engine.importKey(block);

            if (derEncoded)
            {
                engine.mode = 1;
            }

            return engine.decrypt(data);
        }

        // A key of any other class, or a null key, which fails every instanceof test, ends here
        // with key.toString() in the message.
        throw new FormatException(Codec.appendDecodedStringInt("", 99, new StringBuilder().append(StringDecoder.decode("", 162)).append(key.toString())));
    }

    public static boolean verify(Object key, byte[] signature, byte[] data, String algorithm)
    {
        // Mirrors encrypt, with randomized fixed to false.
        return verifyWithFlag(key, signature, data, algorithm, false);
    }

    public static boolean verifyWithFlag(Object key, byte[] signature, byte[] data, String algorithm, boolean randomized)
    {
        try
        {
            // The local, Edwards and digest paths mirror those in encrypt. After hashing,
            // verifyFull is called in strict mode with the algorithm also used as the MGF name.
            if (StorageProvider.isLocal())
            {
                String engineName = StringDecoder.lookup(72, "");

                if ((key instanceof DsaKeyParams))
                {
                    engineName = StringDecoder.lookup(6, "");
                }
                else
                {
                    if ((key instanceof Block))
                    {
                        engineName = StringDecoder.lookup(3, "");
                    }
                }

                CipherParams params = getEngine(engineName);
                BlockEngine operator = (BlockEngine) params;

                operator.setKey(key);

                return operator.verifyData(data, algorithm, signature, randomized, (-1));
            }

            if (((key instanceof Block)) && (((Block) key).isEdwards() && (Base64Utils.isEmptyString(algorithm))))
            {
                CryptoEngine engine = (CryptoEngine) getEngine(StringDecoder.lookup(6, ""));

                engine.locked = false;

                engine.importKey((Block) key);

                if (engine.keyMaterial.isEdwards())
                {
                    return engine.verifySignature(data, signature);
                }

                Sha1Digest digest = new Sha1Digest();
                byte[] hash = digest.hash(data);
                return engine.verify(hash, signature);
            }

            BufferedTransform cipher = getCipher(algorithm);
            byte[] hash = cipher.processAll(data);

            return verifyFull(key, signature, hash, algorithm, randomized, algorithm, (-1), true);
        }
        catch (FormatException e)
        {
        }

        return false;
    }

    public static boolean verifyFull(Object key, byte[] signature, byte[] digest, String algorithm, boolean randomized, String mgfAlgorithm, int saltLength, boolean strict)
    {
        try
        {
            if (StorageProvider.isLocal())
            {
                String engineName = StringDecoder.lookup(13, "");

                if ((key instanceof Packet))
                {
                    engineName = StringDecoder.lookup(5, "");
                }
                else
                {
                    if ((key instanceof Block))
                    {
                        engineName = StringDecoder.lookup(1551, "");
                    }
                }

                CipherParams params = getEngine(engineName);
                BlockEngine operator = (BlockEngine) params;

                operator.setKey(key);

                // The local path always passes false here, whatever randomized holds.
                return operator.verifyMessage(digest, algorithm, signature, false);
            }

            if ((key instanceof Packet))
            {
                CipherParams params = getEngine(StringDecoder.lookup(6, ""));

                AsymmetricEngine rsa = (AsymmetricEngine) params;
                rsa.setKeyParameters((Packet) key);

                // randomized selects PSS verification with the given MGF and salt length;
                // otherwise PKCS#1 verification uses the algorithm's hash prefix and the strict
                // flag.
                if (randomized)
                {
                    return rsa.verifyPssSignature(digest, algorithm, mgfAlgorithm, signature, saltLength);
                }
                else
                {
                    return rsa.verifyPkcs1Signature(digest, AsymmetricEngine.getHashPrefix(algorithm), signature, strict);
                }
            }

            if ((key instanceof Block))
            {
                CryptoEngine engine = (CryptoEngine) getEngine(StringDecoder.lookup(2, ""));
                engine.importKey((Block) key);
                return engine.verify(digest, signature);
            }

            // Keys that are neither Packet nor Block are cast to DsaKeyParams; a key of another
            // class raises ClassCastException, which the FormatException catch does not take.
            DsaSigner signer = (DsaSigner) getEngine(StringDecoder.lookup(6, ""));

            signer.importKey((DsaKeyParams) key);
            return signer.verify(digest, algorithm, signature);
        }
        catch (FormatException e)
        {
        }

        return false;
    }

    public static byte[] signOrVerify(Object key, byte[] data, boolean oaep, byte[] label, Object options, String algorithm) throws FormatException
    {
        String typeName = StringDecoder.lookup(131, "");

        CipherParams params;

        // Only Packet keys are accepted. The non-local path encrypts through AsymmetricEngine, the
        // local path wraps through BlockEngine, and both receive the same arguments.
        if ((key instanceof Packet))
        {
            params = getEngine(StringDecoder.lookup(2021, ""));

            if (!StorageProvider.isLocal())
            {
                AsymmetricEngine rsa = (AsymmetricEngine) params;

                rsa.setKeyParameters((Packet) key);
                return rsa.encrypt(data, oaep, label, options, algorithm);
            }

            BlockEngine operator = (BlockEngine) params;
            operator.setKey(key);
            return operator.wrapKey(data, oaep, label, options, algorithm);
        }

        if ((key instanceof DsaKeyParams))
        {
            // DsaKeyParams keys get their own type name in the error message; every other
            // non-Packet key keeps the default name.
            typeName = StringDecoder.lookup(-88, "");
        }

        throw new FormatException(Codec.appendDecodedIntString(403, "", new StringBuilder().append(StringDecoder.lookup(17, "")).append(typeName)));
    }

    public static byte[] signOrVerifyMode(Object key, byte[] data, boolean oaep, byte[] label, Object options, String algorithm) throws FormatException
    {
        String typeName = StringDecoder.lookup(4, "");

        CipherParams params;

        if ((key instanceof Packet))
        {
            params = getEngine(StringDecoder.lookup(3, ""));
        }
        else
        {
            if ((key instanceof DsaKeyParams))
            {
                typeName = StringDecoder.lookup(5, "");
            }

            throw new FormatException(StringDecoder.lookup(16, "") + typeName + StringDecoder.lookup(93, ""));
        }
        // Unlike signOrVerify, this chooses the path by the engine's class rather than by
        // StorageProvider.isLocal().
        if ((params instanceof BlockEngine))
        {
            BlockEngine operator = (BlockEngine) params;
            operator.setKey(key);
            return operator.unwrapKey(data, oaep, label, options, algorithm);
        }

        AsymmetricEngine rsa = (AsymmetricEngine) params;

        rsa.setKeyParameters((Packet) key);

        byte[] result;
        // oaep selects OAEP decoding with the label and options; otherwise only the PKCS#1 padding
        // is removed.
        if (oaep)
        {
            result = rsa.oaepDecode(data, label, options, algorithm);
        }
        else
        {
            result = rsa.removePkcs1Padding(data);
        }

        return result;
    }

    public static byte[] deriveKey(int iterations, String algorithm, String password, byte[] salt, int length) throws FormatException
    {
        byte[] key;

        // Local mode derives through the JCE pbkdf2 with the password as chars. Otherwise the
        // password is turned into bytes with Base64Utils.getBytesAltEncoded and derived by
        // KeystreamGenerator; length is in bytes in both cases.
        if (StorageProvider.isLocal())
        {
            key = pbkdf2(iterations, algorithm, password.toCharArray(), salt, length);
        }
        else
        {
            byte[] passwordBytes = Base64Utils.getBytesAltEncoded(password);
            key = buildKdfParams(iterations, algorithm, passwordBytes, salt, length);
        }

        return key;
    }

    public static byte[] deriveKeyBytes(int iterations, String algorithm, byte[] password, byte[] salt, int length) throws FormatException
    {
        byte[] key;

        if (StorageProvider.isLocal())
        {
            // In local mode, byte passwords must pass Base64Utils.isAsciiEquivalent before they
            // are converted to chars, and any that fail are refused.
            if (Base64Utils.isAsciiEquivalent(password))
            {
                char[] passwordChars = Base64Utils.newStringTrimNul(password).toCharArray();
                key = pbkdf2(iterations, algorithm, passwordChars, salt, length);
            }
            else
            {
                throw new FormatException(StringDecoder.lookup(3, ""));
            }
        }
        else
        {
            key = buildKdfParams(iterations, algorithm, password, salt, length);
        }
        return key;
    }

    public static byte[] pbkdf2(int iterations, String algorithm, char[] password, byte[] salt, int length) throws FormatException
    {
        // Passwords shorter than 14 characters are refused before any JCE lookup.
        if (password.length < 14)
        {
            throw new FormatException(Codec.appendDecodedIntString(15, "", new StringBuilder().append(StringDecoder.lookup(-28, "")).append(password.length)));
        }

        try
        {
            StringBuilder builder = new StringBuilder();

            String factoryName = builder.append(StringDecoder.lookup(159, "")).append(algorithm).toString();

            SecretKeyFactory factory = SecretKeyFactory.getInstance(factoryName, StringDecoder.lookup(251 / 46, ""));

            // PBEKeySpec takes its key length in bits, so a 32-byte request becomes 256.
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, length * 8);

            return factory.generateSecret(spec).getEncoded();
        }
        catch (Exception e)
        {
            // Every failure, from the factory lookup to key generation, surfaces as a
            // FormatException that keeps only the message.
            throw new FormatException(e.getMessage());
        }
    }

    public static byte[] buildKdfParams(int iterations, String algorithm, byte[] password, byte[] salt, int length) throws FormatException
    {
        KeystreamGenerator generator = new KeystreamGenerator();

        generator.seedName = algorithm;

        // The generator takes its length in bits, so it is converted from bytes here as in pbkdf2;
        // the password and salt arrays are stored by reference.
        generator.dataLength = length * 8;

        generator.key = password;

        generator.iterations = iterations;

        generator.salt = salt;

        return generator.deriveKey();
    }

    public static byte[] agreeKey(Block ownKey, Block peerKey) throws FormatException
    {
        if (ownKey == null)
        {
            // ownKey is checked for null, but a null peerKey fails at the keyType comparison
            // below.
            throw new FormatException(StringDecoder.lookup(1485, ""));
        }

        if (ownKey.keyType != peerKey.keyType)
        {
            throw new FormatException(StringDecoder.lookup(1925, ""));
        }

        if (!StorageProvider.isLocal())
        {
            byte[] secret;
            // Non-local mode passes raw secret bytes: secretX for simple key types and privateKey
            // otherwise. Local mode passes both Block objects to BlockEngine.deriveSecret.
            if (ownKey.isSimpleType())
            {
                secret = ownKey.secretX;
            }
            else
            {
                secret = ownKey.privateKey;
            }

            return CryptoEngine.computeKey(secret, peerKey, false);
        }

        return BlockEngine.deriveSecret(ownKey, peerKey, null, false, false, null);
    }

    public static Object nextValue(int curve) throws FormatException
    {
        CipherParams params = getEngine(StringDecoder.lookup(4, ""));

        Object result;

        // The engine from getEngine is cast to CryptoEngine or BlockEngine according to the mode,
        // so the provider must return the matching class. The curve is set before exportKey(true)
        // generates the result.
        if (!StorageProvider.isLocal())
        {
            CryptoEngine engine = (CryptoEngine) params;
            engine.locked = false;

            engine.keyMaterial.keyType = curve;

            result = engine.exportKey(true);
        }
        else
        {
            BlockEngine operator = (BlockEngine) params;

            operator.curve = curve;

            result = operator.exportKey(true);
        }

        return result;
    }

    public static byte[] toUnsignedBytes(BigInteger value)
    {
        // BigInteger.toByteArray is two's complement and may add a leading zero sign byte, which
        // is dropped here. For example, 255 gives {0x00, 0xFF} and then {0xFF}; zero gives {0x00}
        // and then an empty array.
        return stripLeadingZero(value.toByteArray());
    }

    public static byte[] stripLeadingZero(byte[] bytes)
    {
        // At most one leading zero is removed; an empty array throws
        // ArrayIndexOutOfBoundsException at bytes[0].
        if (bytes[0] != 0) return bytes;

        int length = bytes.length;
        byte[] stripped = new byte[length - 1];
        System.arraycopy(bytes, 1, stripped, 0, stripped.length);
        return stripped;
    }

    public static void generateRsaKey(DsaKeyParams params)
    {
        // For example, a 129-byte p gives 1032 bits, (1032 + 8) / 64 * 64 = 1024, so 128 bytes. A
        // 126-byte p gives 1008 bits and rounds down to 960. Only values within a byte below a
        // multiple of 64 round up.
        int bits = params.p.length * 8;

        // round the prime size to a multiple of 64 bits
        bits = (bits + 8) / 64 * 64;

        // y and g take p's new length.
        params.y = resizeBytes(bits / 8, params.y);

        params.g = resizeBytes(bits / 8, params.g);

        params.p = resizeBytes(bits / 8, params.p);

        // Below 2048 bits the subprime is 160 bits. From 2048 up to 3071 bits it is 224, unless q
        // is already 31 to 33 bytes long; at 3072 bits and above it is 256. That gives 20, 28 or
        // 32 bytes, which both q and x take.
        int subprimeLength = (bits < 2048 ? 160 : bits < 3072 && (params.q.length > 33 || params.q.length < 31) ? 224 : 256) / 8;

        params.q = resizeBytes(subprimeLength, params.q);

        params.x = resizeBytes(subprimeLength, params.x);
    }

    public static void padKeyData(Packet key)
    {
        if (key.modulus == null)
        {
            return;
        }

        // round the byte length to the nearest multiple of 8
        int length = key.modulus.length;

        // For example, a 257-byte modulus has remainder 1, so it rounds down to 256. A 253-byte
        // modulus has remainder 5, so it goes to 248 + 8 = 256.
        length -= key.modulus.length % 8;

        int extra = key.modulus.length % 8 < 4 ? 0 : 8;

        int bits = (length + extra) * 8;

        key.modulus = resizeBytes(bits / 8, key.modulus);

        key.privateExponent = resizeBytes(bits / 8, key.privateExponent);

        // Primes, prime exponents and the CRT coefficient take half the modulus length, so a
        // 256-byte modulus gives 128-byte components.
        key.primeP = resizeBytes(bits / 16, key.primeP);

        key.primeQ = resizeBytes(bits / 16, key.primeQ);

        key.primeExponentP = resizeBytes(bits / 16, key.primeExponentP);

        key.primeExponentQ = resizeBytes(bits / 16, key.primeExponentQ);

        key.crtCoefficient = resizeBytes(bits / 16, key.crtCoefficient);
    }

    public static byte[] resizeBytes(int size, byte[] bytes)
    {
        // Null components pass through, so keys missing optional parts can be resized without
        // checks.
        if (bytes == null)
        {
            return null;
        }

        // Growing pads zeros on the left and shrinking keeps the rightmost bytes. For example,
        // {1,2,3} becomes {0,0,1,2,3} at size 5 and {2,3} at size 2. An equal size returns the
        // same array, and a negative size throws on allocation.
        int difference = size - bytes.length;

        if (difference == 0)
        {
            return bytes;
        }

        byte[] resized = new byte[bytes.length + difference];

        if (difference > 0)
        {
            System.arraycopy(bytes, 0, resized, difference, bytes.length);
        }
        else
        {
            System.arraycopy(bytes, -difference, resized, 0, resized.length);
        }

        return resized;
    }

    public static boolean matchesRange(IntTriple[] ranges, int value)
    {
        // Each IntTriple is an inclusive range from first to second, stepped by third from first.
        // For 128 to 256 by 64, 192 matches but 200 does not. An empty array gives false, and a
        // third of zero throws ArithmeticException for any value inside the range.
        for (int index = 0; index < ranges.length; index++)
        {
            IntTriple range = ranges[index];

            if ((value >= range.first) && (value <= range.second))
            {
                if ((value - range.first) % range.third == 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static void throwRangeError(IntTriple[] ranges) throws FormatException
    {
        // Zero means "not yet set" for all three values. min and max are taken across all ranges,
        // but step comes only from the first range.
        int min = 0;
        int max = 0;
        int step = 0;

        for (int index = 0; index < ranges.length; index++)
        {
            IntTriple range = ranges[index];

            if ((min == 0) || (range.first < min))
            {
                min = range.first;
            }

            if ((max == 0) || (range.second > max))
            {
                max = range.second;
            }

            if (step == 0)
            {
                step = range.third;
            }
        }

        // Always throws, so setChecked never continues past the call.
        throw new FormatException(StringDecoder.lookup(3, "") + step + StringDecoder.lookup(759, "") + min + StringDecoder.lookup(1425, "") + max + "");
    }

    public static BigInteger findPrimeInRange(BigInteger lower, BigInteger upper, BigInteger residue, BigInteger modulus) throws FormatException
    {
        // Every number congruent to residue mod modulus is a multiple of this gcd. When the gcd is
        // above one, the gcd itself is the only value returned, if it lies in range.
        BigInteger divisor = residue.gcd(modulus);

        BigInteger two = BigInteger.valueOf(2L);

        if (!divisor.equals(BigInteger.ONE))
        {
            if ((lower.compareTo(divisor) <= 0) && (divisor.compareTo(upper) <= 0))
            {
                return divisor;
            }
            else
            {
                return null;
            }
        }

        if (modulus.testBit(0))
        {
            // odd modulus: also require an odd candidate
            BigInteger oddResidue = BigInteger.ONE.subtract(residue);
            oddResidue = oddResidue.mod(two);
            oddResidue = oddResidue.multiply(modulus);
            oddResidue = oddResidue.add(residue);

            return findPrimeInRange(lower, upper, oddResidue, modulus.multiply(two));
        }
        else
        {
            // Finds the smallest value at or above lower that is in the residue class. For lower
            // 10, residue 7 and modulus 6, (7 - 10) mod 6 = 3, and 3 + 10 = 13.
            BigInteger start = residue.subtract(lower);

            start = start.mod(modulus);

            start = start.add(lower);

            if (start.compareTo(upper) == 1)
            {
                return null;
            }

            PrimeGenerator generator = new PrimeGenerator(start, upper, modulus);

            for (BigInteger candidate = generator.nextCandidate(); candidate != null; candidate = generator.nextCandidate())
            {
                // Each candidate from PrimeGenerator is tested with certainty 20; the first
                // probable prime found is returned.
                if (candidate.isProbablePrime(20))
                {
                    return candidate;
                }
            }
        }

        return null;
    }

    public static BigInteger findRandomPrime(BigInteger lower, BigInteger upper, BigInteger residue, BigInteger modulus, Random random) throws FormatException
    {
        int attempts = 0;
        BigInteger low;
        BigInteger high;
        BigInteger prime;

        do
        {
            // On the sixteenth pass only, the whole range is scanned once, and a null from that
            // scan ends the method instead of looping indefinitely.
            if (++attempts == 16)
            {
                BigInteger first = findPrimeInRange(lower, upper, residue, modulus);

                if (first == null)
                {
                    return null;
                }

                if (findPrimeInRange(first, upper, residue, modulus) == null)
                {
                    return first;
                }
            }

            BigInteger range = upper.subtract(lower);

            BigInteger offset;

            // draw until the offset falls within the range
            while ((offset = new BigInteger(range.bitLength(), random)).compareTo(range) > 0)
            {
            }

            low = offset.add(lower);

            // The window spans modulus times the bit length of upper; with modulus 6 and upper
            // 1000 (10 bits) it is 60 wide, about ten candidates, and is capped at upper.
            high = low.add(modulus.multiply(BigInteger.valueOf(upper.bitLength())));

            if (high.compareTo(upper) > 0)
            {
                high = upper;
            }
        }
        while ((prime = findPrimeInRange(low, high, residue, modulus)) == null);

        return prime;
    }

    public static boolean parseDerSignature(byte[] der, SignatureParts parts)
    {
        int length;

        if (der == null)
        {
            length = 0;
        }
        else
        {
            length = der.length;
        }
        // The smallest accepted input is six bytes, a SEQUENCE holding two empty INTEGERs.
        if (length < 6)
        {
            return false;
        }

        int sequenceLength = 0;
        if (der[0] != 48)
        {
            return false;
        }

        int position = 2;
        int lengthByte = der[1] & 255;

        // Long-form lengths give the count of following length bytes in the low seven bits, and at
        // most four are read so that sequenceLength fits in an int.
        if ((lengthByte & 128) > 0)
        {
            int count = lengthByte & (~128);

            if (count > 4)
            {
                return false;
            }

            for (int index = 0; index < count; index++)
            {
                if (position >= length)
                {
                    return false;
                }

                sequenceLength <<= 8;

                sequenceLength |= der[position++] & 255;
            }
        }
        else
        {
            sequenceLength = lengthByte;
        }

        if (position + sequenceLength > length)
        {
            return false;
        }

        if (der[position++] != 2)
        {
            return false;
        }

        // The INTEGER length is read as one plain byte count. Each copy is bounds-checked against
        // the array, so malformed input returns false instead of throwing.
        int rLength = der[position++] & 255;

        if (position + rLength > length)
        {
            return false;
        }

        // parts.primary is set before s is checked, so on a false return parts may hold r but no
        // s.
        parts.primary = new byte[rLength];

        System.arraycopy(der, position, parts.primary, 0, rLength);
        position += rLength;

        if (position >= length)
        {
            return false;
        }

        if (der[position++] != 2)
        {
            return false;
        }

        int sLength = der[position++] & 255;

        if (position + sLength > length)
        {
            return false;
        }

        parts.secondary = new byte[sLength];

        System.arraycopy(der, position, parts.secondary, 0, sLength);

        return true;
    }

    public static byte[] normalizeDerInt(byte[] value)
    {
        int length = value.length;

        // DER INTEGERs are signed, so a value whose top bit is set gets a zero byte in front. For
        // example, {0x80, 0x01} becomes {0x00, 0x80, 0x01}. Arrays of one byte are returned as
        // they are.
        if ((length > 1) && ((value[0] & 255) >= 128))
        {
            byte[] padded = new byte[length + 1];
            System.arraycopy(value, 0, padded, 1, length);
            return padded;
        }

        // Drops one redundant leading zero when the next byte would still read as positive; {0x00,
        // 0x05} is kept because its length is only two.
        if ((length > 2) && (value[0] == 0) && ((value[1] & 255) < 128))
        {
            byte[] original = value;
            value = new byte[length - 1];

            System.arraycopy(original, 1, value, 0, value.length);
        }

        return value;
    }

    public static byte[] encodeDerSignature(byte[] first, byte[] second)
    {
        byte[] r = normalizeDerInt(first);
        byte[] s = normalizeDerInt(second);

        // The content is both INTEGER bodies plus a tag byte and a length byte for each. With
        // 20-byte r and s, total is 44 and the output is 46 bytes, starting 30 2C 02 14.
        int total = r.length + s.length + 2 + 2;

        byte[] encoded;

        int position = 0;

        // When total has bit 7 set, as 134 does for two 65-byte integers, the header becomes 30 81
        // 86, with one extra byte.
        if ((total & 128) > 0)
        {
            encoded = new byte[total + 3];

            encoded[position++] = 48;

            // long-form length with one length byte (0x81)
            encoded[position++] = (byte) (255 - 126);
        }
        else
        {
            encoded = new byte[total + 2];
            encoded[position++] = 48;
        }

        encoded[position++] = (byte) (total & 255);
        encoded[position++] = 2;

        encoded[position++] = (byte) (r.length & 255);

        System.arraycopy(r, 0, encoded, position, r.length);
        position += r.length;

        encoded[position++] = 2;

        encoded[position++] = (byte) (s.length & 255);

        System.arraycopy(s, 0, encoded, position, s.length);

        return encoded;
    }

    static
    {
        // Builds formatParser when the class is loaded, before parseKey or parseKeyForType can
        // read its pattern.
        formatParser = new PatternMatcher(StringDecoder.decode("", 4), 4);
    }
}

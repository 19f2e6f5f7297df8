/*
 * Configures a tagged cipher and returns streaming holders that run it through the JCA Cipher
 * class. The outer object keeps the sizes, the algorithm and provider names, and the tag and
 * keySize2 values. Both inner holders read and write tag and keySize2 directly, so every holder
 * made from one instance shares them. createCipher and createCipherWithTag first run the runtime
 * version check, then wrap the key in a SecretKeySpec and return a holder. Each holder builds its
 * Cipher on the first update and drops it after doFinal, so the next call starts a fresh
 * operation.
 */
package crypto2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.spec.AlgorithmParameterSpec;

import app.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AeadCipherSpec extends CipherBase {
    public AeadCipherSpec(String algorithm, String provider) throws FormatException {
        blockSizeRanges = new IntTriple[]{new IntTriple(128, 128, 0)};
        ivSizeRanges = new IntTriple[]{new IntTriple(128, 256, 8)};
        keySizes = new IntTriple[]{new IntTriple(96, 128, 8)};
        ivSize = 256;
        blockSize = 128;
        keySize = 128;
        this.algorithm = algorithm;
        this.provider = provider;
        // keySize2 starts at 96, which doFinalCipher reads as a tag of 96 / 8 = 12 bytes; the
        // keySize field stays 128.
        setKeySize2(96);
    }
    /**
     * Reads a version string from a system property and rejects runtimes whose leading number is 6
     * or lower; a missing property passes. A non-numeric or empty leading part makes
     * Integer.parseInt throw NumberFormatException rather than FormatException.
     */
    public static void checkJavaVersion() throws FormatException {
        String version = System.getProperties().getProperty(StringDecoder.decode("", 104 + 63));
        if (version == null) return;
        // When the prefix matches, the first two characters are dropped before the number is read.
        if (version.startsWith(StringDecoder.decode("", 72))) {
            version = Base64Utils.substringFrom(version, 2);
        }

        int dotPos = version.indexOf('.');
        int dashPos = version.indexOf('-');

        // The number ends at the first dot, else at the first dash, else at the string end: 11.0.2
        // gives 11 and 17-ea gives 17. A dot wins even after an earlier dash, so 9-x.1 cuts at the
        // dot and then fails to parse.
        int whereToCut;
        if (dotPos > -1) {
            whereToCut = dotPos;
        } else {
            if (dashPos > -1) {
                whereToCut = dashPos;
            } else {
                whereToCut = version.length();
            }
        }

        int versionNum = Integer.parseInt( version.substring(0, whereToCut));

        if (versionNum > 6) {
            return;
        } else {
            throw new FormatException(StringDecoder.decode("", 51));
        }
    }
    public String algorithm;
    public String provider;
    @Override
    public void generateIv() throws FormatException {
        // ivSize is in bits; the default 256 gives a 32-byte IV.
        int ivKeySize = ivSize / 8;
        byte[] ivBytes;

        // The SecureRandom is created once and kept in a static field of RandomSource, so all
        // instances share it.
        if (RandomSource.strongRandom == null) {
            RandomSource.strongRandom = RandomSource.newSecureRandom(StringDecoder.decodeIndexed(116, ""));
        }

        ivBytes = new byte[ivKeySize];
        RandomSource.strongRandom.nextBytes(ivBytes);

        setIv(ivBytes);
    }
    @Override
    public void generateKey() throws FormatException {
        // The key is always 12 bytes (96 bits), whatever keySize holds.
        final int KEY_SIZE_BYTES = 12;
        byte[] keyBytes = RandomSource.generateBytes(KEY_SIZE_BYTES);

        setKey(keyBytes);
    }
    @Override
    public BytesHolder createCipher(byte[] key, byte[] iv, byte[] aad) throws FormatException {
        // Runs before any key object is built, so an old runtime fails here without creating a
        // holder.
        checkJavaVersion();

        SecretKeySpec  keyObj = null;
        if (algorithm.equals(StringDecoder.decodeIndexed(161, "")) || algorithm.equals(StringDecoder.decodeIndexed(42, ""))) {
            keyObj = new SecretKeySpec(key, StringDecoder.decodeIndexed(855 + 88, ""));
        }
        else {
            keyObj = new SecretKeySpec(key, StringDecoder.decodeIndexed(798 + 57, ""));
        }

        // Arguments shift against the constructor: iv lands in the holder's key field and aad in
        // its iv field. The parameter spec is therefore built from iv, and aad is the extra input
        // passed before the first update. The returned holder initializes its Cipher in encrypt
        // mode.
        GcmDecryptor gd = new GcmDecryptor(keyObj, iv, aad, keySize2, keySize, provider);
        return gd;
    }
    @Override
    public BytesHolder createCipherWithTag(
            byte[] key, byte[] iv, byte[] aad, byte[] gcmTag
            ) throws FormatException {
        checkJavaVersion();
        
        SecretKeySpec  keyObj = null;

        if (algorithm.equals(StringDecoder.decodeIndexed(6, "")) || algorithm.equals(StringDecoder.decodeIndexed(6, ""))) {
            keyObj = new SecretKeySpec(key, StringDecoder.decodeIndexed(1118 + 9, ""));
        }
        else {
            keyObj = new SecretKeySpec(key, StringDecoder.decodeIndexed(19 - 16, ""));
        }

        // The tag passed here becomes the shared outer tag, and the returned holder initializes
        // its Cipher in decrypt mode.
        GcmEncryptor ge = new GcmEncryptor(keyObj, iv, aad, gcmTag, keySize2, keySize, provider);

        return ge;
    }
    public class GcmEncryptor extends BlockCipherBase implements BytesHolder {
        public Cipher cipher;
        public byte[] key = null;
        public byte[] iv = null;
        public SecretKey sk = null;
        public String provider;

        public GcmEncryptor(SecretKey sk, byte[] key, byte[] iv, byte[] gcmTag,
                            int keySize2, int keySize, String provider)
                throws FormatException {
            super(key, 16, 16, 1, 1, keySize);
            
            streaming = true;

            this.sk = sk;
            this.key = key;
            this.iv = iv;
            // Writing the tag on the outer instance replaces the tag seen by every other holder of
            // this spec.
            AeadCipherSpec.this.tag = gcmTag;
            this.provider = provider;

            AeadCipherSpec.this.setKeySize2(keySize2);


            cipher = null;
        }
        /**
         * Replaces inputs only; a Cipher that is already built keeps its old parameters until
         * doFinalCipher clears it.
         */
        @Override
        public void init(byte[] key, byte[] iv, byte[] tag, int keySize) throws FormatException {
            this.key = key;
            this.iv = iv;
            AeadCipherSpec.this.tag = tag;

            AeadCipherSpec.this.setKeySize2(keySize);
        }
        @Override
        public void transformBlock() throws Exception {
            // Single-block processing is not supported; all data must pass through update and
            // doFinal.
            throw new FormatException(StringDecoder.decode("", 1081));
        }
        // IMPLEMENTATION
        public int updateCipher(byte[] in, int inOff, int len, byte[] out, int outOff)
                throws Exception {
            // Setup runs on the first update after construction or after doFinalCipher.
            if (cipher == null) {
                if (provider == null) {
                    cipher = Cipher.getInstance(StringDecoder.decodeIndexed(667, ""));
                }
                else {
                    cipher = Cipher.getInstance(StringDecoder.decodeIndexed(69, ""), provider);
                }

                // the parameter spec class and the extra input method are resolved by name at runtime
                Class goldenClass = Class.forName(StringDecoder.decodeIndexed(-53, ""));
                Constructor goldenConstructor = goldenClass.getConstructor(int.class, byte[].class);
                // The spec's constructor takes keySize2 as its int and the key field as its array.
                Object param = goldenConstructor.newInstance(AeadCipherSpec.this.keySize2, key);

                cipher.init(Cipher.DECRYPT_MODE, sk, (AlgorithmParameterSpec) param);
                
                Method mth = Cipher.class.getMethod(StringDecoder.decodeIndexed(44, ""), new Class[] { byte[].class });
                // The extra input is supplied once, right after init and before any data is
                // processed.
                mth.invoke(cipher, new Object[]{iv});
            }
            
            return cipher.update(in, inOff, len, out, outOff);
        }
        public byte[] doFinalCipher(byte[] in, int inOff, int len)
                throws Exception {
            // The range check compares inOff + len with the array length before any Cipher work.
            if (inOff + len <= in.length) {
                // A tag is required unless keySize2 is 0; with keySize2 0, an empty tag passes
                // both checks.
                if (AeadCipherSpec.this.tag.length <= 0 && AeadCipherSpec.this.keySize2 != 0) {
                    throw new ProtocolException(StringDecoder.decodeIndexed(-9, ""));
                }
                
                // For the default keySize2 of 96, the tag must be exactly 12 bytes.
                int tagLen = AeadCipherSpec.this.keySize2 / 8;
                if (tagLen != AeadCipherSpec.this.tag.length) {
                    throw new ProtocolException(2001, StringDecoder.decodeIndexed(384 + 23, ""));
                }

                byte[] out = new byte[len];

                int tempLen = 0;
                tempLen = updateCipher(in, inOff, len, out, 0);
                // The stored tag is fed as the last input of the operation.
                byte[] lastOut = cipher.doFinal(AeadCipherSpec.this.tag);

                // Dropping the Cipher makes the next update rebuild and re-initialize it from the
                // current fields.
                cipher = null;

                // Output from update comes first, then the final output; when update wrote
                // nothing, the final output is returned as is.
                if (tempLen != 0) {
                    byte[] output = new byte[tempLen + lastOut.length];

                    System.arraycopy(out, 0, output, 0, tempLen);
                    System.arraycopy(lastOut, 0, output, tempLen, lastOut.length);

                    return output;
                }
                
                return lastOut;
            }
            else {
                throw new Exception( StringDecoder.decodeIndexed(6, ""));
            }
        }
        @Override
        public int update(byte[] in, int inOff, int len, byte[] out, int outOff)
                throws Exception {
            return updateCipher(in, inOff, len, out, outOff);
        }
        @Override
        public byte[] doFinal(byte[] in, int inOff, int len) throws Exception {
            return doFinalCipher(in, inOff, len);
        }


        @Override
        public void setBytes(byte[] b) {
            AeadCipherSpec.this.tag = b;
        }

        @Override
        public byte[] getBytes() {
            return AeadCipherSpec.this.tag;
        }
    };
    /**
     * Runs the Cipher in encrypt mode. At doFinal it splits the final output into the remaining
     * data and the tag stored on the outer instance.
     */
    public class GcmDecryptor extends BlockCipherMode2 implements BytesHolder {
        public Cipher cipher;
        public byte[] key = null;
        public byte[] iv = null;
        public SecretKey sk = null;
        public String provider;

        public GcmDecryptor(SecretKey sk, byte[] key, byte[] iv,
                            int keySize2, int keySize, String provider)
                throws FormatException {
            super(key, 16, 16, 1, 1, keySize);
            streaming = true;

            this.sk = sk;
            this.key = key;
            this.iv = iv;
            this.provider = provider;

            AeadCipherSpec.this.setKeySize2(keySize2);

            cipher = null;
        }
        @Override
        public void initState(byte[] key, byte[] iv, int keySize) throws FormatException {
            this.key = key;
            this.iv = iv;

            AeadCipherSpec.this.setKeySize2(keySize);
        }
        @Override
        public void processBlock() throws Exception {
            throw new FormatException(StringDecoder.decode("", 3 + 59));
        }
        // IMPLEMENTATION
        public int updateCipher(byte[] in, int inOff, int len, byte[] out, int outOff)
                throws Exception {
            if (cipher == null) {
                if (provider == null) {
                    cipher = Cipher.getInstance(StringDecoder.decode("", 5));
                }
                else {
                    cipher = Cipher.getInstance(StringDecoder.decode("", 52), provider);
                }

                // the parameter spec class and the extra input method are resolved by name at runtime
                Class goldenClass = Class.forName(StringDecoder.decode("", 764 + 225));
                Constructor goldenConstructor = goldenClass.getConstructor(int.class, byte[].class);
                Object param = goldenConstructor.newInstance(AeadCipherSpec.this.keySize2, key);

                cipher.init(Cipher.ENCRYPT_MODE, sk, (AlgorithmParameterSpec) param);

                Method mth = Cipher.class.getMethod(StringDecoder.decode("", 2115), new Class[] { byte[].class });
                mth.invoke(cipher, new Object[]{iv});
            }

            return cipher.update(in, inOff, len, out, outOff);
        }
        public byte[] doFinalCipher(byte[] in, int inOff, int len)
                throws Exception {
            if (inOff + len <= in.length) {
                byte[] out = new byte[len];

                int tempLen = 0;
                tempLen = updateCipher(in, inOff, len, out, 0);
                // The whole final output, remaining data followed by the tag, is first held in the
                // shared tag field.
                AeadCipherSpec.this.tag = cipher.doFinal();
                cipher = null;

                // The final output must hold exactly the bytes update did not write plus a
                // keySize2 / 8 byte tag. With len 20, tempLen 16 and keySize2 96, doFinal must
                // return 4 + 12 = 16 bytes.
                if (AeadCipherSpec.this.tag.length - AeadCipherSpec.this.keySize2 / 8 != out.length - tempLen) {
                    throw new Exception(StringDecoder.decodeIndexed(122, ""));
                }

                // kopiramo tag v out
                if (tempLen < out.length) {
                    // In that example, the first 4 bytes fill out[16..19] and the tag is cut to
                    // the 12 bytes from offset 4.
                    System.arraycopy(AeadCipherSpec.this.tag, 0, out,
                            tempLen, out.length - tempLen);

                    AeadCipherSpec.this.tag = Base64Utils.subarray(
                            AeadCipherSpec.this.tag, out.length - tempLen, AeadCipherSpec.this.tag.length - (out.length - tempLen)
                    );
                }

                // The returned array is exactly len bytes; the tag is read separately through
                // getBytes.
                return out;
            }
            else {
                throw new Exception( StringDecoder.decodeIndexed(4, ""));
            }

        }
        @Override
        public int update(byte[] in, int inOff, int len, byte[] out, int outOff)
                throws Exception {
            return updateCipher(in, inOff, len, out, outOff);
        }
        @Override
        public byte[] doFinal(byte[] in, int inOff, int len) throws Exception {
            return doFinalCipher(in, inOff, len);
        }

        /**
         * The tag here is produced by doFinalCipher, so the argument is ignored.
         */
        @Override
        public void setBytes(byte[] b) {
        }

        @Override
        public byte[] getBytes() {
            return AeadCipherSpec.this.tag;
        }

    }
}

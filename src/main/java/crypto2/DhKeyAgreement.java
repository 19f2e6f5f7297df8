/*
 * Runs a Diffie-Hellman style exchange over fixed hex-encoded prime moduli. init picks a modulus
 * and size, then draws a private exponent and derives the local value g^x mod p. setPeerBytes
 * stores the other side's value, and getPublicValueBytes raises it to the private exponent. The
 * two nested subclasses do the same arithmetic but swap which of firstShare and secondShare holds
 * the local value and which holds the peer's. Calls must run in the order init, setPeerBytes, then
 * the getters.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;

public abstract class DhKeyAgreement {

    public BigInteger modulus;
    public BigInteger generator;
    public BigInteger privateValue;
    public BigInteger publicValue;
    /**
     * Meaning depends on the subclass: the sender keeps its own g^x here, while the receiver keeps
     * the peer's value here.
     */
    public BigInteger firstShare;
    public BigInteger secondShare;
    public int keyBits;
    /**
     * Set only when init runs with z2 true; it stays 0 otherwise.
     */
    public int requestedKeyBits;

    public static String primeHex1024 = StringDecoder.decode(105, "");
    public static String primeHex2048 = StringDecoder.decode(3, "");
    public static String primeHex3072 = StringDecoder.decode(61, "");
    public static String primeHex4096 = StringDecoder.decode(1575, "");
    public static String primeHex6144 = StringDecoder.decode(40, "");
    public static String primeHex8192 = StringDecoder.decode(45, "");

    /**
     * Matched by index with primeHexTable, so keySizes[i] bits use primeHexTable[i]; the two
     * arrays must stay the same length and order.
     */
    public static final int[] keySizes = new int[]{1024, 1536, 2048, 3072, 4096, 6144, 8192};
    public static final String[] primeHexTable = new String[]{
        primeHex1024, StringDecoder.decode(2915, ""), StringDecoder.decode(4, ""), StringDecoder.decode(-40, ""), StringDecoder.decode(26, ""), StringDecoder.decode(83, ""), StringDecoder.decode(-45, "")
    };
    /**
     * Matched by index with largePrimeHexTable; index 0 (2048) is the default that init picks when
     * z2 is true.
     */
    public static final int[] largeKeySizes = new int[]{2048, 3072, 4096, 6144, 8192};
    public static final String[] largePrimeHexTable = new String[]{
        primeHex2048, primeHex3072, primeHex4096, primeHex6144, primeHex8192
    };

    public static DhKeyAgreement createSenderAgreement() {
        return new DhSenderAgreement();
    }

    public static DhKeyAgreement createReceiverAgreement() {
        return new DhReceiverAgreement();
    }

    public static DhKeyAgreement createDefaultAgreement() {
        return new EncodedKeyHolder();
    }

    public DhKeyAgreement() {
        this.requestedKeyBits = 0;
        this.modulus = null;
        this.generator = null;
        this.privateValue = null;
        this.publicValue = null;
        this.firstShare = null;
        this.secondShare = null;
    }

    public int getRequestedKeyBits() {
        return this.requestedKeyBits;
    }

    public byte[] getModulusBytes() {
        return this.modulus.toByteArray();
    }

    public void generateKeys() throws FormatException {
        generatePrivateValue(this.keyBits);
    }

    /**
     * Draws keyBits/8 random bytes, for example 256 bytes for 2048 bits, as the exponent x. It
     * computes generator^x mod modulus and passes the result to setPeerFirstShare, which each
     * subclass stores in its own field.
     */
    public void generatePrivateValue(int keyBits) throws FormatException {
        BigInteger bigInteger;
        BigInteger bigInteger2;
        this.privateValue = new BigInteger(CryptoUtil.randomBytes(keyBits / 8));
        if (Integer.parseInt("0") != 0) {
            bigInteger = null;
            bigInteger2 = null;
        } else {
            bigInteger = this.generator;
            bigInteger2 = this.privateValue;
        }
        setPeerFirstShare(bigInteger.modPow(bigInteger2, this.modulus));
    }

    /**
     * The bytes are read as an unsigned big-endian number. When a modulus is set, values of 1 or
     * less, or of modulus-1 or more, are rejected, so with modulus 23 only 2..21 pass. Before init
     * there is no range check.
     */
    public void setPeerBytes(byte[] bArr) {
        BigInteger peerValue = new BigInteger(1, bArr);
        if (this.modulus != null
                && (peerValue.compareTo(BigInteger.ONE) <= 0
                || peerValue.compareTo(this.modulus.subtract(BigInteger.ONE)) >= 0)) {
            throw new IllegalArgumentException("peer public value out of range");
        }
        setPeerSecondShare(peerValue);
    }

    /**
     * z true selects a 512-bit modulus. Otherwise the default is 1024 bits, or 2048 when z2 is
     * true. With z2, the keyBits argument is stored in requestedKeyBits and replaced by what
     * ByteUtils.getTypeFlags returns.
     */
    public void init(boolean z, int keyBits, boolean z2) throws FormatException {
        if (z2) {
            this.requestedKeyBits = keyBits;
            keyBits = ByteUtils.getTypeFlags(this.requestedKeyBits);
        }
        this.generator = new BigInteger("", 10);
        if (z) {
            this.modulus = new BigInteger(StringDecoder.decodeWithSeed("", 86), 16);
            this.keyBits = 512;
        } else {
            this.modulus = new BigInteger(z2 ? primeHex2048 : primeHex1024, 16);
            this.keyBits = z2 ? 2048 : 1024;
            // A larger request switches modulus only on an exact table match. For example, z false
            // and 3072 selects keySizes[3] with primeHexTable[3]. A request of 2500 matches
            // nothing and keeps 1024.
            if (keyBits > this.keyBits) {
                int[] iArr;
                String[] strArr;
                if (z2) {
                    iArr = largeKeySizes;
                } else {
                    iArr = keySizes;
                }
                if (z2) {
                    strArr = largePrimeHexTable;
                } else {
                    strArr = primeHexTable;
                }
                // index 0 is the default size already selected above
                for (int i = 1; i < iArr.length; i++) {
                    if (keyBits == iArr[i]) {
                        this.modulus = new BigInteger(strArr[i], 16);
                        this.keyBits = iArr[i];
                        break;
                    }
                }
            }
        }
        // Runs last so that the exponent size follows the final keyBits.
        generateKeys();
    }

    /**
     * Computed lazily on first call. The peer value must already be set through setPeerBytes, or
     * the modPow in computeSharedSecret has no base.
     */
    public byte[] getPublicValueBytes() throws FormatException {
        if (this.publicValue == null) {
            computeSharedSecret();
        }
        return this.publicValue.toByteArray();
    }

    public byte[] getPaddedPublicValue() throws FormatException {
        // The target length is keyBits/8. BigInteger.toByteArray may add a leading sign byte, for
        // example 257 bytes for a 2048-bit value.
        return CryptoUtil.resizeBytes(this.keyBits / 8, getPublicValueBytes());
    }

    public abstract byte[] getSharedSecretBytes();

    public byte[] getPaddedSharedSecret() {
        return CryptoUtil.resizeBytes(this.keyBits / 8, getSharedSecretBytes());
    }

    public abstract void setPeerFirstShare(BigInteger bigInteger);

    public abstract void setPeerSecondShare(BigInteger bigInteger);

    public abstract void computeSharedSecret();

    /**
     * Keeps its own g^x in secondShare and the peer value in firstShare, so getSharedSecretBytes
     * returns the local g^x.
     */
    public static class DhReceiverAgreement extends DhKeyAgreement {
        @Override // crypto2.DhKeyAgreement
        public byte[] getSharedSecretBytes() {
            return this.secondShare.toByteArray();
        }

        @Override // crypto2.DhKeyAgreement
        public void setPeerFirstShare(BigInteger bigInteger) {
            this.secondShare = bigInteger;
        }

        @Override // crypto2.DhKeyAgreement
        public void setPeerSecondShare(BigInteger bigInteger) {
            this.firstShare = bigInteger;
        }

        @Override // crypto2.DhKeyAgreement
        public void computeSharedSecret() {
            BigInteger bigInteger;
            BigInteger bigInteger2;
            if (Integer.parseInt("0") != 0) {
                bigInteger = null;
                bigInteger2 = null;
            } else {
                bigInteger = this.firstShare;
                bigInteger2 = this.privateValue;
            }
            // Stores peer^x mod p in publicValue, which is the field getPublicValueBytes returns.
            this.publicValue = bigInteger.modPow(bigInteger2, this.modulus);
        }
    }

    /**
     * Keeps its own g^x in firstShare and the peer value in secondShare, the mirror of the
     * receiver.
     */
    public static class DhSenderAgreement extends DhKeyAgreement {
        @Override // crypto2.DhKeyAgreement
        public byte[] getSharedSecretBytes() {
            return this.firstShare.toByteArray();
        }

        @Override // crypto2.DhKeyAgreement
        public void setPeerFirstShare(BigInteger bigInteger) {
            this.firstShare = bigInteger;
        }

        @Override // crypto2.DhKeyAgreement
        public void setPeerSecondShare(BigInteger bigInteger) {
            this.secondShare = bigInteger;
        }

        @Override // crypto2.DhKeyAgreement
        public void computeSharedSecret() {
            BigInteger bigInteger;
            BigInteger bigInteger2;
            if (Integer.parseInt("0") != 0) {
                bigInteger = null;
                bigInteger2 = null;
            } else {
                bigInteger = this.secondShare;
                bigInteger2 = this.privateValue;
            }
            // Uses secondShare as the base, which here is the peer's value, so the result matches
            // the receiver's.
            this.publicValue = bigInteger.modPow(bigInteger2, this.modulus);
        }
    }
}

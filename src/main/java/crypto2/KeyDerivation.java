/*
 * Derives key bytes from a password and salt to fill one or two caller-supplied arrays. It either
 * hashes the password, the salt and the previous round's output repeatedly, or, when the algorithm
 * name contains a particular marker, delegates to CryptoUtil.deriveKeyBytes. Set password, salt
 * and algorithm before calling deriveKey.
 */
package crypto2;

import app.StringDecoder;

/**
 * Key derivation from password
 */
public class KeyDerivation
{
    /**
     *  Empty bytes
     */
    public static byte[] emptyBytes = new byte[0];

    /**
     *  Hash algorithm
     */
    public String algorithm = StringDecoder.decode(6, "KC=");  //$NON-NLS-1$

    /**
     *  User password
     */
    public String password = ""; //$NON-NLS-1$

    /**
     *  Key salt
     */
    public byte[] salt = new byte[0];

    /**
     * Fills the given key arrays, in order, with bytes derived from password and salt.
     */
    public void deriveKey(final int hashIterations, final byte[] oneKey, final byte[] twoKey, final boolean pgpKeys) throws FormatException
    {
        // The total needed is the sum of both array lengths; when both arrays are null nothing is
        // copied.
        int keyLength = 0;
        if (oneKey != null)
            keyLength += oneKey.length;
        if (twoKey != null)
            keyLength += twoKey.length;
        byte[] derivedKeyData = null;
        if (algorithm.toLowerCase().indexOf(StringDecoder.decode(4, "lhgd")) < 0)  //$NON-NLS-1$
        {
            BufferedTransform hashTransform = CryptoUtil.getCipher(algorithm);

            byte[] passwordBytes = emptyBytes;
            byte[] saltBytes = emptyBytes;

            if ((password != null) && (password.length() > 0))
                passwordBytes = Base64Utils.getBytesDefault(password);
            if (salt != null)
                saltBytes = salt;

            derivedKeyData = new byte[keyLength];
            byte[] intermediateData = emptyBytes;
            int totalBytesDerived = 0;

            // Each round yields at most one digest. For a 20-byte digest and keys of 16 and 8
            // bytes, round one supplies 20 bytes and round two the last 4.
            while (totalBytesDerived < keyLength)
            {
                hashTransform.reset();

                // perform hashing
                if (!pgpKeys)
                    hashTransform.update(intermediateData, 0, intermediateData.length, intermediateData, 0);
                // On the first round the previous output is empty, so only the password and then
                // the salt are hashed. In later rounds pgpKeys decides whether the previous output
                // goes before or after the password.
                hashTransform.update(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);
                if (pgpKeys)
                    hashTransform.update(intermediateData, 0, intermediateData.length, intermediateData, 0);
                hashTransform.doFinal(saltBytes, 0, saltBytes.length);
                intermediateData = hashTransform.result;

                // perform remaining iterations
                for (int iter = 1; iter < hashIterations; iter++)
                {
                    // Each extra iteration rehashes the whole output on its own; a hashIterations
                    // of 1 or less means one hash per round.
                    hashTransform.reset();
                    intermediateData = hashTransform.processAll(intermediateData);
                }

                int dest = 0;
                while (totalBytesDerived < keyLength)
                {
                    if (dest >= intermediateData.length)
                        break;
                    derivedKeyData[totalBytesDerived++] = intermediateData[dest++];
                }
            }
        }
        else
            derivedKeyData = CryptoUtil.deriveKeyBytes(hashIterations, algorithm, Base64Utils.getBytesDefault(password), salt, keyLength);

        // copy the bytes that we need out of the key data
        int offset = 0;
        // The first array takes the leading bytes and the second takes the bytes right after them.
        if (oneKey != null)
        {
            System.arraycopy(derivedKeyData, offset, oneKey, 0, oneKey.length);
            offset += oneKey.length;
        }
        if (twoKey != null)
            System.arraycopy(derivedKeyData, offset, twoKey, 0, twoKey.length);
    }

}

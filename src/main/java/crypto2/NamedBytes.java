/*
 * Hands a decoded name and the given bytes to AbstractHmac; createDigest resolves names via
 * CryptoUtil.getBlockCipher.
 */
package crypto2;

import app.StringDecoder;

public class NamedBytes extends AbstractHmac {
    public NamedBytes(byte[] bArr) throws FormatException {
        super(StringDecoder.decodeWithKey(-3, "\u0010\u001aj"), bArr);
    }

    @Override
    public BufferedTransform createDigest(String str) throws FormatException {
        return CryptoUtil.getBlockCipher(str);
    }
}

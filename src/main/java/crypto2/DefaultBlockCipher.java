/*
 * Builds an AbstractHmac whose constructor gets a decoded string and null.
 */
package crypto2;

import app.StringDecoder;

public class DefaultBlockCipher extends AbstractHmac {

    public DefaultBlockCipher() throws FormatException {
        super(StringDecoder.decodeWithSeed(3025, ""), null);
    }
}

/*
 * Constructs its AbstractHmac base from a decoded string and a null second argument.
 */
package crypto2;

public class StorageException extends AbstractHmac {
    public StorageException() throws FormatException {
        super(app.StringDecoder.decode("", 6), null);
    }
}

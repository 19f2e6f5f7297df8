package crypto2;

public class StorageException extends AbstractHmac {
    public StorageException() throws FormatException {
        super(StringCipher.instance.decode("", 6), null);
    }
}

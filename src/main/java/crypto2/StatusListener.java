package crypto2;

/**
 * Events of the JWE component ({@link CipherStream3}).
 */
public interface StatusListener {
    /** An error: its code and message. */
    void onProgress(int code, String message);

    /** One header parameter of a message being decrypted: name, value and JSON value type. */
    void onEntry(String name, String value, int valueType);

    /** The recipient of a message being decrypted: its key id and key-management algorithm. */
    void onResult(String keyId, String algorithm);
}

package crypto2;

/**
 * Receives the entries of a certificate store when the store is listed (KeyStoreBackend.initialize).
 */
public interface ClientSession {
    /**
     * One entry: its encoded certificate, issuer and subject description, serial number, and
     * whether the store holds a private key for it.
     */
    void addRecord(byte[] encoded, String issuer, String description, String serial, boolean hasKey);
}

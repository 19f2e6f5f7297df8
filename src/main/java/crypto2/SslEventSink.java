package crypto2;

/**
 * Receives the events of a TLS connection (SecureConnection).
 */
public interface SslEventSink {
    /** The server's certificate: set accept[0] to take or refuse it. */
    void serverAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void status(String message);

    void error(ProtocolException error, Object arg1, Object arg2);
}

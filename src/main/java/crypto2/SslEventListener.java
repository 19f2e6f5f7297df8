/*
 * Callbacks that receive SSL status text and server certificate details, along with a boolean
 * array.
 */
package crypto2;

public interface SslEventListener {
    void fireSSLStatus(String status);

    void fireSSLServerAuthentication(byte[] certificate,
                                     String subject, String issuer, String status,
                                     boolean[] accept);
}

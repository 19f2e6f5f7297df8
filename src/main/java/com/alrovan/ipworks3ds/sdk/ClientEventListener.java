package com.alrovan.ipworks3ds.sdk;

/**
 * Callback interface the app may implement to follow the SDK's log, traffic and TLS events.
 */
public interface ClientEventListener {

    /**
     * Called for each log entry.
     *
     * @param level   the log level
     * @param message the log message
     * @param logType the kind of log entry
     */
    void fireLog(int level, String message, String logType);

    /**
     * Called with each data packet received from the server.
     *
     * @param data the received bytes
     */
    void fireDataPacketIn(byte[] data);

    /**
     * Called with each data packet sent to the server.
     *
     * @param data the sent bytes
     */
    void fireDataPacketOut(byte[] data);

    /**
     * Called when the server presents its TLS certificate.
     *
     * @param certificate the server certificate
     * @param serverName  the host name of the server
     * @param issuer      the certificate issuer
     * @param subject     the certificate subject
     * @param accept      one-element array: in, whether the certificate was accepted; out, whether to accept it
     */
    void fireSSLServerAuthentication(byte[] certificate, String serverName, String issuer, String subject, boolean[] accept);

    /**
     * Called with the progress of the TLS handshake.
     *
     * @param message the status message
     */
    void fireSSLStatus(String message);
}

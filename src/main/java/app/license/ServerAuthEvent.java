package app.license;

/**
 * The server certificate of a secure connection, offered for acceptance.
 */
public class ServerAuthEvent {
    public byte[] certificate;
    public String serverName;
    public String issuer;
    public String subject;
    public boolean accepted;

    public ServerAuthEvent(byte[] certificate, String serverName, String issuer, String subject, boolean accepted) {
        this.certificate = certificate;
        this.serverName = serverName;
        this.issuer = issuer;
        this.subject = subject;
        this.accepted = accepted;
    }
}

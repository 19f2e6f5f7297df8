/*
 * Relays the SSL callbacks of a SecureConnection to one fixed SslEventSink. Both
 * server-authentication hooks go to serverAuthentication, status messages go to status, and errors
 * go to error.
 */
package crypto2;

public final class SslEventForwarder extends SecureConnection {
  public final SslEventSink listener;
  
  public SslEventForwarder(ConnectionSettings settings, Object owner, SslEventSink listener) throws Exception {
    super(settings, owner);
    this.listener = listener;
  }
  
  @Override
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    // The accept array is passed through as is, so whatever the sink writes into it is what the
    // caller sees.
    this.listener.serverAuthentication(certEncoded, certSubject, certIssuer, status, accept);
  }
  
  @Override
  public void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    this.listener.serverAuthentication(certEncoded, certSubject, certIssuer, status, accept);
  }
  
  @Override
  public void fireSSLStatus(String message) {
    this.listener.status(message);
  }
  
  @Override
  public void onError(ProtocolException error, Object arg1, Object arg2) {
    this.listener.error(error, arg1, arg2);
  }
}

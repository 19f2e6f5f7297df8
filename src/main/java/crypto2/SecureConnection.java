package crypto2;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * A TLS client connection (JSSE) to the host and port of its settings. The server's certificate
 * goes through fireSSLServerAuthentication, which decides whether it is taken; status messages go
 * through fireSSLStatus and failures through onError. Subclasses pass the events on.
 */
public class SecureConnection {
    public ConnectionSettings settings;
    public Object owner;
    public SSLSocket socket = null;
    /** The last status message. */
    public String lastStatus = "";

    public SecureConnection(ConnectionSettings settings, Object owner) throws Exception {
        this.settings = settings;
        this.owner = owner;
    }

    /** Opens the connection and runs the TLS handshake. */
    public void connect() throws ProtocolException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509ExtendedTrustManager platform = (X509ExtendedTrustManager) factory.getTrustManagers()[0];
            // Extended, so that the platform checks the host name too and the app's answer decides.
            TrustManager checker = new X509ExtendedTrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platform.checkClientTrusted(chain, authType);
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
                    platform.checkClientTrusted(chain, authType, s);
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
                    platform.checkClientTrusted(chain, authType, e);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
                    checkServerTrusted(chain, authType, socket);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    checkServerTrusted(chain, authType, socket);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
                    String status = "";
                    try {
                        platform.checkServerTrusted(chain, authType, s);
                    } catch (CertificateException e) {
                        status = ProtocolException.describe(e);
                    }
                    boolean[] accept = { status.length() == 0 };
                    X509Certificate cert = chain[0];
                    fireSSLServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(),
                            cert.getIssuerX500Principal().getName(), status, accept);
                    if (!accept[0])
                        throw new CertificateException(status.length() > 0 ? status : "server certificate refused");
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return platform.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { checker }, null);
            socket = (SSLSocket) context.getSocketFactory().createSocket();
            SSLParameters params = socket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
            socket.connect(new InetSocketAddress(settings.host, settings.port));
            socket.startHandshake();
            fireSSLStatus(socket.getSession().getProtocol() + " " + socket.getSession().getCipherSuite());
        } catch (Exception e) {
            ProtocolException error = e instanceof ProtocolException ? (ProtocolException) e
                    : new ProtocolException(e, 301, ProtocolException.describe(e));
            close();
            onError(error, this, owner);
            throw error;
        }
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }
    }

    /** The server's certificate arrived: asks onServerAuthentication. */
    public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status,
            boolean[] accept) {
        onServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
    }

    /** Decides on the server's certificate; by default the platform's verdict in accept[0] stands. */
    public void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status,
            boolean[] accept) {
    }

    public void fireSSLStatus(String message) {
        lastStatus = message;
    }

    /** The connection failed. */
    public void onError(ProtocolException error, Object arg1, Object arg2) {
    }
}

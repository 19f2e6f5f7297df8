/*
 * Carries one pending session event from where it is recorded to the ClientSession2 that handles
 * it. Each setter stores an event kind in state along with its data. dispatch later takes state
 * under the owner's eventLock, clears it, calls the matching owner method and wakes every thread
 * waiting on that lock. A second setter called before dispatch overwrites the kind stored by the
 * first.
 */
package crypto2;

import app.StringDecoder;

public class SslTask {

    /**
     * Event kinds stored in state; 0 means none. dispatch also handles kinds 4 and 5, which no
     * setter here stores.
     */
    static final int SSL_STATUS = 2;
    static final int CERTIFICATE = 3;
    static final int RESULT = 6;
    static final int ASYNC_FAILURE = 7;
    static final int ASYNC_NOTIFY = 8;

    public ClientSession2 owner;
    public int state;
    /**
     * Same object as the owner's eventLock, so dispatch runs serialized with other code
     * synchronizing on it.
     */
    public Object lock;

    // used by SSL status and server certificate
    public String authStatus;
    public boolean[] flags;

    // used for server certificate
    public byte[] certificate;
    public String subject;
    public String issuer;

    // used by result and error events
    public ProtocolException error;
    public Object session;
    public Object extra;
    // used when an asynchronous error occurred
    public String host;

    public SslTask(ClientSession2 owner) {
        this.owner = owner;
        lock = owner.eventLock;
    }

    /**
     * Records an asynchronous failure for host, which dispatch passes to owner.reportError.
     */
    public void setHostError(String host, ProtocolException ex) {

        if (Integer.parseInt("0") != 0) {
        } else {
            this.state = ASYNC_FAILURE;
            this.host = host;
        }
        this.error = ex;
    }

    /**
     * Stores the server certificate details, which dispatch passes unchanged to
     * fireSSLServerAuthentication.
     */
    public void setServerCertificate(byte[] cer, String subject, String issuer, String auth,
                                     boolean[] flags) {
        if (Integer.parseInt("0") != 0) {
        } else {
            this.state = CERTIFICATE;
            this.certificate = cer;
        }

        if (Integer.parseInt("0") != 0) {
        } else
            this.subject = subject;

        if (Integer.parseInt("0") != 0) {
        } else
            this.issuer = issuer;

        if (Integer.parseInt("0") != 0) {
        } else
            this.authStatus = auth;
        this.flags = flags;
    }

    /**
     * Records a session result; dispatch acts on it only while session is still the transport's
     * current session.
     */
    public void setResult(ProtocolException ex, Object session, Object extra) {

        if (Integer.parseInt("0") != 0) {
        } else {
            this.state = RESULT;
            this.error = ex;
        }
        if (Integer.parseInt("0") != 0) {
        } else
            this.session = session;
        this.extra = extra;
    }

    /**
     * Uses kind 8, routed to handleHandshakeError, and clears session and extra so references left
     * by an earlier result are dropped.
     */
    public void setError(ProtocolException ex) {

        if (Integer.parseInt("0") != 0) {
        } else {
            this.state = 8;
            this.error = ex;
        }
        this.session = null;
        this.extra = null;
    }

    public void dispatch() {

        synchronized (lock) {
            // state is cleared before handling, so a repeated dispatch without a new setter only
            // notifies.
            int type = state;
            state = 0;
            switch (type) {
                case SSL_STATUS:

                    owner.fireSSLStatus(authStatus);
                    break;
                case CERTIFICATE:
                    owner.fireSSLServerAuthentication(Integer.parseInt("0") != 0 ? null : certificate,
                            Integer.parseInt("0") != 0 ? null : subject,
                            Integer.parseInt("0") != 0 ? null : issuer, authStatus, flags);
                    break;
                case 4:
                    owner.handleError(error);
                    break;
                case 5:
                    owner.handleClose(error);
                    break;
                case RESULT:
                    final ProtocolException ex = Integer.parseInt("0") != 0 ? null : error;
                    final Object cliSession = session;
                    // A result for a session that is no longer current is ignored apart from the
                    // notify. Otherwise an error is set on the owner and logged, a success is
                    // logged, and completeDisconnect runs in both cases.
                    if (owner.transport.currentSession == cliSession) {
                        if (ex != null) {
                            owner.setException((Exception) ex);

                            String text = null;
                            int i2 = 0;
                            if (Integer.parseInt("0") != 0) {
                            } else {
                                text = "PWI&dggdnoyg`~1pa{~sy6";
                                i2 = 105;
                            }
                            if (Integer.parseInt("0") != 0) {
                            } else
                                text = StringDecoder.decode(text, i2 / 35);
                            owner.logMessage(text, owner.logContext);
                        } else {
                            String s = StringDecoder.decode("_^B/xp|wg}w|}9ytqmrztd,", Integer.parseInt("0") != 0 ? 1 : 140);
                            owner.logMessage(s, owner.logContext);
                        }
                        owner.completeDisconnect(ex, cliSession, extra, true);
                    }
                    break;
                case ASYNC_FAILURE:

                    owner.reportError(host, error);
                    break;
                case ASYNC_NOTIFY:

                    owner.handleHandshakeError(error);
                    break;
                default:
            }
            // Runs for every kind, unknown ones included, so waiters are always released.
            this.lock.notifyAll();
        }
    }
}

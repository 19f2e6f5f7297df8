package crypto2;

import java.io.IOException;
import java.net.Socket;

/**
 * Owner of a TCP connection ({@link ConnectionInfo}): it takes the bytes the connection sends
 * and receives, keeps the connection's last error, closes its sockets, holds back the
 * connection's events while paused, and lets the calls that wait on the connection wait.
 */
public class ClientSession2 {
    /** Whether the connection's threads are daemon threads. */
    public boolean daemonThreads = true;
    /** Length of the block the reader delivers next. */
    public int readLength = 0;
    /** Whether the reader delivers blocks out of one reused buffer. */
    public boolean reuseReadBuffer = false;
    /** Read errors are not reported when set. */
    public boolean suppressReadErrors = false;
    /** Only read errors other than a reset by the peer are reported when set. */
    public boolean filterReadErrors = false;
    /** 0 open, 3 after the peer closed its side. */
    public int status = 0;
    /** The last error reported by the connection. */
    public ProtocolException lastError = null;
    /** 0 when writes go straight to the connection; otherwise they wait for buffer space. */
    public int connectState = 0;
    /** Whether closing waits for the reader thread to end (when closeListener is set). */
    public boolean awaitReaderOnClose = false;
    /** Told of the end of the connection; null when nobody listens. */
    public Object closeListener = null;
    /** Whether this side accepted the connection. */
    public boolean serverSide = false;
    /** Whether the connection stays open for writing after the peer closed its side. */
    public boolean keepOpen = false;
    /** Whether the connection goes through a SOCKS proxy. */
    public boolean socks = false;
    /** While set, the connection's events wait (awaitWritable). */
    public volatile boolean paused = false;
    /** The socket handed back by a stopped input thread. */
    public Socket socket = null;
    /** Bytes received. */
    public ByteBuilder received = new ByteBuilder();
    /** Number of bytes sent. */
    public long bytesSent = 0;

    public boolean checkConnected() {
        return socks;
    }

    public boolean isServerSide() {
        return serverSide;
    }

    public boolean keepOpenAfterEof() {
        return keepOpen;
    }

    /** Takes count bytes the connection sent (direction 0) or received (direction 1). */
    public synchronized void notifyWrite(int direction, byte[] data, int offset, int count) {
        if (direction == 0)
            bytesSent += count;
        else if (data != null && count > 0)
            received.append(data, offset, offset + count);
        notifyAll();
    }

    /** Waits while the connection's events are held back. */
    public synchronized void awaitWritable() {
        while (paused) {
            try {
                wait(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Lets a waiting call wait a little for the connection; throws the error it reported meanwhile. */
    public void pollEvents() {
        synchronized (this) {
            try {
                wait(10L);
            } catch (InterruptedException e) {
            }
        }
        ProtocolException error = lastError;
        if (error != null) {
            lastError = null;
            throw error;
        }
    }

    /** Waits until no event is held back. */
    public void waitForCompletion() {
        awaitWritable();
    }

    /** Keeps an error of the connection (nothing for null). */
    public synchronized void reportException(Exception error) {
        if (error != null)
            lastError = error instanceof ProtocolException ? (ProtocolException) error : new ProtocolException(error);
        notifyAll();
    }

    /** Takes back the socket of a stopped input thread, with the error that stopped it. */
    public synchronized void handleError(ProtocolException error, Socket plainSocket, Object secureSocket) {
        socket = plainSocket;
        if (error != null)
            lastError = error;
        notifyAll();
    }

    /** The peer closed its side. */
    public synchronized void onInputClosed() {
        status = 3;
        notifyAll();
    }

    /** Closes a socket; abort resets the connection instead of closing it gracefully. */
    public void closeSocket(boolean abort, Socket s) throws IOException {
        if (s == null)
            return;
        if (abort)
            s.setSoLinger(true, 0);
        s.close();
    }

    // ---- TLS events, fired through SslTask ----

    /** Monitor the TLS events are dispatched under. */
    public Object eventLock = new Object();
    /** Receives the TLS status and server-certificate events; null when nobody listens. */
    public SslEventListener sslListener = null;
    /** The connection that carries the current session (this one unless it was handed on). */
    public ClientSession2 transport = this;
    /** The TLS session in use; results for other sessions are dropped. */
    public Object currentSession = null;
    /** Context passed along with logged messages. */
    public Object logContext = null;
    /** Messages the session logged. */
    public java.util.Vector log = new java.util.Vector();

    public void fireSSLStatus(String status) {
        if (sslListener != null)
            sslListener.fireSSLStatus(status);
    }

    public void fireSSLServerAuthentication(byte[] certificate, String subject, String issuer, String status,
            boolean[] accept) {
        if (sslListener != null)
            sslListener.fireSSLServerAuthentication(certificate, subject, issuer, status, accept);
    }

    public void handleError(ProtocolException error) {
        reportException(error);
    }

    /** The connection was closed, with the error that closed it (or null). */
    public synchronized void handleClose(ProtocolException error) {
        status = 3;
        if (error != null)
            lastError = error;
        notifyAll();
    }

    public void setException(Exception error) {
        reportException(error);
    }

    public void logMessage(String message, Object context) {
        log.addElement(message);
    }

    /** Ends the session: it is no longer current, and its error (if any) is kept. */
    public synchronized void completeDisconnect(ProtocolException error, Object session, Object extra, boolean notify) {
        if (transport.currentSession == session)
            transport.currentSession = null;
        if (error != null)
            lastError = error;
        if (notify)
            notifyAll();
    }

    /** An asynchronous error on the connection to host. */
    public void reportError(String host, ProtocolException error) {
        reportException(error);
    }

    public void handleHandshakeError(ProtocolException error) {
        reportException(error);
    }
}

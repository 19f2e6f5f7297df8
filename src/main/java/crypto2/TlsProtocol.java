package crypto2;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * TLS over a {@link ConnectionInfo}, done by the platform's SSLEngine: the records the
 * connection receives go through processIncoming, and their plaintext goes to the
 * connection's owner; the plaintext written through writeEncrypted goes out as records.
 * Plaintext written before the handshake is done waits until it is.
 */
public class TlsProtocol {
    /** The connection the records travel on; null once detached. */
    public ConnectionInfo transport;
    /** 1 handshaking, 2 ready, 20 closed. */
    public int state = 0;
    /** Whether a handshake was done, so that attaching again starts a new one. */
    public boolean active = false;
    /** The peer's greeting line, if the protocol above has one. */
    public String banner = "";
    /** Session state in use, and the one being negotiated. */
    public ConnectionState currentState;
    public ConnectionState pendingState;
    public SSLEngine engine;

    private java.nio.ByteBuffer netIn;
    private java.nio.ByteBuffer appIn;
    private final ByteBuilder pendingOut = new ByteBuilder();

    public TlsProtocol(SSLEngine engine) {
        this.engine = engine;
        netIn = java.nio.ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        appIn = java.nio.ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    /** Whether a TLS named group is an elliptic-curve group (the finite-field groups start at 0x0100). */
    public static boolean isCoreRecord(int group) {
        return group > 0 && group < 0x0100;
    }

    /** Takes bytes received from the peer; hands the plaintext they hold to the connection's owner. */
    public synchronized void processIncoming(byte[] data, int offset, int length) {
        if (state == 20)
            return;
        if (netIn.remaining() < length) {
            java.nio.ByteBuffer bigger = java.nio.ByteBuffer.allocate(netIn.position() + length + 1024);
            netIn.flip();
            bigger.put(netIn);
            netIn = bigger;
        }
        netIn.put(data, offset, length);
        try {
            while (true) {
                netIn.flip();
                SSLEngineResult result = engine.unwrap(netIn, appIn);
                netIn.compact();
                if (appIn.position() > 0) {
                    appIn.flip();
                    byte[] plain = new byte[appIn.remaining()];
                    appIn.get(plain);
                    appIn.clear();
                    if (transport != null && transport.session != null)
                        transport.session.notifyWrite(1, plain, 0, plain.length);
                }
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    appIn = java.nio.ByteBuffer.allocate(appIn.capacity() * 2);
                    continue;
                }
                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    state = 20;
                    flush();
                    return;
                }
                boolean progress = afterStep(result.getHandshakeStatus());
                if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP)
                    flush();
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW
                        || (!progress && result.bytesConsumed() == 0 && result.bytesProduced() == 0))
                    break;
            }
            flush();
        } catch (SSLException e) {
            handleException(e);
            throw new ProtocolException(e);
        }
    }

    /** Sends count bytes of plaintext (once the handshake is done). */
    public synchronized void writeEncrypted(byte[] data, int offset, int count, int copyMode) {
        if (state == 20)
            throw new ProtocolException(1117, "TLS connection closed");
        pendingOut.append(data, offset, offset + count);
        try {
            flush();
        } catch (SSLException e) {
            handleException(e);
            throw new ProtocolException(e);
        }
    }

    /** Ends the TLS session: close_notify for (1, 0); the platform engine sends no other alert. */
    public synchronized void sendAlert(int level, int description) {
        engine.closeOutbound();
        try {
            flush();
        } catch (SSLException e) {
            // the connection is going away anyway
        }
        state = 20;
    }

    /** Starts a new handshake on a connection that had one. */
    public synchronized void sendResumedHandshake() {
        try {
            engine.beginHandshake();
            state = 1;
            flush();
        } catch (SSLException e) {
            handleException(e);
            throw new ProtocolException(e);
        }
    }

    /** A failure of the session: the engine is closed and nothing more is sent. */
    public synchronized void handleException(Exception error) {
        engine.closeOutbound();
        try {
            engine.closeInbound();
        } catch (SSLException e) {
        }
        state = 20;
    }

    /** Runs the engine's tasks; returns whether the handshake moved on. */
    private boolean afterStep(SSLEngineResult.HandshakeStatus status) {
        boolean progress = false;
        while (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            Runnable task;
            while ((task = engine.getDelegatedTask()) != null)
                task.run();
            status = engine.getHandshakeStatus();
            progress = true;
        }
        if (status == SSLEngineResult.HandshakeStatus.FINISHED
                || (state == 1 && status == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)) {
            state = 2;
            active = true;
            progress = true;
        } else if (status != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && state != 20) {
            state = 1;
        }
        return progress || status == SSLEngineResult.HandshakeStatus.NEED_WRAP;
    }

    /** Wraps the waiting plaintext (and handshake messages) and writes the records. */
    private void flush() throws SSLException {
        java.nio.ByteBuffer netOut = java.nio.ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        while (true) {
            java.nio.ByteBuffer src = java.nio.ByteBuffer.wrap(pendingOut.data, 0, pendingOut.count);
            SSLEngineResult result = engine.wrap(src, netOut);
            int consumed = result.bytesConsumed();
            if (consumed > 0)
                pendingOut.delete(0, consumed);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                netOut = java.nio.ByteBuffer.allocate(netOut.capacity() * 2);
                continue;
            }
            if (netOut.position() > 0) {
                netOut.flip();
                byte[] records = new byte[netOut.remaining()];
                netOut.get(records);
                netOut.clear();
                if (transport != null)
                    transport.writeOrQueue(records, 0, records.length, 1, consumed);
            }
            boolean progress = afterStep(result.getHandshakeStatus());
            if (result.getStatus() == SSLEngineResult.Status.CLOSED)
                return;
            if (result.bytesProduced() == 0 && consumed == 0 && !progress)
                return;
            if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP && pendingOut.count == 0)
                return;
            if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && pendingOut.count == 0)
                return;
        }
    }
}

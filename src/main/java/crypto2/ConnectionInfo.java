package crypto2;

import app.StringDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionInfo extends Defaults implements PayloadMarker {
    /** Current lifecycle state: 0 idle, 1 connecting, 2 connected, 3 closing. */
    public int state = 0;
    /** Write state: 3 while writing, 2 while waiting for buffer space, 4 when a pending write is cancelled. */
    public int phase = 0;
    /** 0 = connect/close calls wait for the state change, 1 = they return at once. */
    public int mode = 0;
    /** Underlying TCP socket. */
    public Socket socket = null;
    /** Background thread that reads from the socket into a ring buffer. */
    public RingBufferReader reader = null;
    /** Background thread that drains the output buffers to the socket. */
    public OutputWriter writer = null;
    /** Host name or IP address of the remote endpoint. */
    public String host = "";
    /** Remote port number. */
    public int port = 0;
    /** Local address to bind before connecting (empty = auto). */
    public String localAddress = "";
    /** Local port to bind before connecting (0 = auto). */
    public int localPort = 0;
    /** Socket receive-buffer size in bytes. */
    public int receiveBufferSize = 1048576;
    /** Socket send-buffer size in bytes. */
    public int sendBufferSize = 262144;
    /** When {@code true}, the reader delivers data line-by-line. */
    public boolean lineMode = false;
    /** Delimiter that ends a delivered block. */
    public byte[] delimiter = Defaults.EMPTY;
    /** Maximum block size in bytes the reader buffers before delivering. */
    public int maxBlockSize = 2048;
    /** Preferred size of delivered blocks (0 = use maxBlockSize). */
    public int rateLimit = 0;
    /** When {@code true}, received data is delivered to the owner. */
    public boolean readEnabled = true;
    /** When {@code false}, the socket is closed with an immediate reset. */
    public boolean lingerEnabled = true;
    /** SO_LINGER timeout in seconds (0 = linger disabled). */
    public int lingerTime = 0;
    /** When {@code true}, Nagle's algorithm is disabled (TCP_NODELAY). */
    public boolean tcpNoDelay = false;
    /** When {@code true}, TCP keep-alive probes are enabled on the socket. */
    public boolean keepAlive = false;
    public int sendTimeout = 0;
    public int receiveTimeout = 0;
    /** Set when a write was attempted while another write was still pending. */
    public boolean reported = false;
    /** Number of bytes written by the last write. */
    public int bytesSent = 0;
    /** Idle time in milliseconds before the background threads exit. */
    public int idleTimeout = 1;
    public ClientSession2 session = null;
    /** Cumulative bytes written in the current rate-limit window. */
    public long sentCount = 0L;
    /** Allowed bytes per second for rate-limiting (0 = unlimited). */
    public long limitBytes = 0L;
    /** Timestamp (ms) marking the start of the current rate-limit window. */
    public long windowStart = 0L;
    /** Timestamp (ms) of the last successful write; used to detect idle connections. */
    public long lastActivity = 0L;
    /** When {@code true}, a local port in the 512-999 range is bound before connecting. */
    public boolean proxied = false;
    /** TLS protocol instance that processes data on this connection. */
    public TlsProtocol listener = null;
    /** Background thread that feeds received data to the listener. */
    public InputReader inputThread = null;
    /** Write buffer used while the listener is writing; flushed afterwards. */
    public ByteBuilder pendingBuffer = null;
    /** {@code true} while the listener writes; data is buffered instead of sent. */
    public boolean buffering = false;
    /** Socket option: SO_REUSEADDR. */
    public boolean reuseAddress = false;
    public boolean preferIpv4 = false;

    public ConnectionInfo(final ClientSession2 session, final Socket socket, final Object owner) {
        super(owner);
        this.session = session;
        this.socket = socket;
    }

    public static Socket getSocket(final ConnectionInfo connectionInfo) {
        return connectionInfo.socket;
    }

    public static boolean isSocksEnabled(final ConnectionInfo connectionInfo) {
        return connectionInfo.session.checkConnected();
    }

    public static void finishWithError(final ConnectionInfo connectionInfo, final ProtocolException ex) {
        connectionInfo.state = 0;
        if (connectionInfo.mode == 0) {
            connectionInfo.session.reportException((Exception) ex);
            connectionInfo.lock.notifyAll();
        } else {
            connectionInfo.notifyError(ex);
        }
    }

    public static void signalWriter(final ConnectionInfo connectionInfo) {
        connectionInfo.retire();
    }

    /**
     * Switches to a different socket atomically.
     *
     * @param socket new socket to use.
     */
    public void replaceSocket(final Socket socket) {
        synchronized (lock) {
            this.socket = socket;
            if (reader != null) {
                RingBufferReader.openInput(reader);
            }
            if (writer != null) {
                OutputWriter.openOutput(writer);
            }
            if (socket == null || socket.isClosed()) {
                disconnect();
            }
        }
    }

    /**
     * Attaches a TLS protocol listener to this connection.
     *
     * @param listener the TLS protocol instance to process received data.
     */
    public void attachListener(final TlsProtocol listener) {
        this.listener = listener;
        synchronized (lock) {
            if (reader != null) {
                RingBufferReader.openInput(reader);
            }
            if (writer != null) {
                OutputWriter.openOutput(writer);
            }
            if (socket == null || socket.isClosed()) {
                disconnect();
            }
        }
        if (listener != null) {
            if (inputThread == null) {
                final InputReader inputReader = new InputReader(session != null && session.daemonThreads, socket, this);
                inputThread = inputReader;
                setInputStopped(true);
                inputThread.start();
            }
            this.listener.transport = this;
            try {
                this.listener.pendingState = null;
                this.listener.currentState = null;
                this.listener.banner = "";
                if (this.listener.active) {
                    this.listener.sendResumedHandshake();
                } else {
                    this.listener.state = 2;
                }
            } catch (Exception e) {
                this.listener.handleException(e);
                throw new ProtocolException(e);
            }
        }
    }

    /**
     * Pauses or resumes the background reader thread.
     *
     * @param stopped {@code true} to pause the thread.
     */
    public void setInputStopped(final boolean stopped) throws ProtocolException {
        if (stopped || inputThread == null || inputThread.stopped) {
            reader.setPaused(stopped);
        }
    }

    /**
     * Starts connecting to the current host/port or closes the connection.
     *
     * @param connect  {@code true} to connect, {@code false} to close.
     * @param blocking {@code true} to wait until the state changes.
     */
    public void setConnected(final boolean connect, final boolean blocking) throws ProtocolException {
        int stateBeforeConnect;
        if (phase == 3 || phase == 2) {
            phase = 4;
            while (phase == 4 && blocking) try {
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
        mode = (blocking) ? 0 : 1;
        stateBeforeConnect = state;
        if (connect) {
            state = 1;
            phase = 0;
            if (reader != null && !RingBufferReader.isReadable(reader)) {
                reader.state = 5;
                reader = null;
            }
            if (reader == null) {
                reader = new RingBufferReader(session != null && session.daemonThreads);
                reader.start();
            }
            if (writer != null) {
                writer.active = false;
                OutputWriter.wakeWriter(writer);
            }
            reader.socket = socket;
            reader.state = 1;
            reader.owner.lock.notifyAll();
        } else {
            if (stateBeforeConnect == 0) return;
            disconnect();
        }
        if (mode == 0) {
            while (state == 1 || state == 3) {
                try {
                    session.pollEvents();
                } catch (ProtocolException e2) {
                    disconnect();
                    throw e2;
                }
            }
        }
    }

    /**
     * Enables or disables delivery of received data.
     *
     * @param enabled {@code true} to enable reading.
     */
    public void setReadEnabled(final boolean enabled) {
        synchronized (lock) {
            readEnabled = enabled;
            if (state == 2 && enabled) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Writes all bytes in {@code data} to the socket.
     *
     * @param data bytes to write.
     */
    public void write(final byte[] data) throws ProtocolException {
        if (data != null) {
            writeRange(data, 0, data.length);
        }
    }

    /**
     * Writes {@code count} bytes from {@code data} starting at {@code offset}.
     *
     * @param data   source buffer.
     * @param offset start position in {@code data}.
     * @param count  number of bytes to write.
     */
    public void writeRange(final byte[] data, final int offset, final int count) throws ProtocolException {
        synchronized (lock) {
            if (phase == 3 || phase == 2 || phase == 4) {
                reported = true;
                pause();
                throw new ProtocolException(135, StringDecoder.decode(5, ""));
            }
            if (data != null) {
                if (session.connectState == 0) {
                    try {
                        flushBuffer(false);
                        if (listener == null) {
                            writeDirect(data, offset, count, 1);
                        } else {
                            buffering = true;
                            try {
                                listener.writeEncrypted(data, offset, count, 1);
                            } finally {
                                buffering = false;
                            }
                        }
                    } finally {
                        phase = 1;
                    }
                } else if (listener != null) {
                    listener.writeEncrypted(data, offset, count, 1);
                } else {
                    writeWithFlag(data, offset, count, 1);
                }
            }
        }
    }

    /**
     * Writes {@code length} bytes from {@code data} starting at {@code offset}, waiting for buffer space
     * until all bytes are written or the write is cancelled.
     *
     * @param data     source buffer.
     * @param offset   start position.
     * @param length   number of bytes to write.
     * @param copyMode how written data is reported through {@link #onData(int, byte[])}.
     */
    public void writeWithFlag(final byte[] data, final int offset, final int length, final int copyMode) throws ProtocolException {
        bytesSent = 0;
        reported = false;
        phase = 3;
        int bytesWrittenTotal = 0;
        int w = offset;
        int v2 = length;
        try {
            while (true) {
                if (phase == 3) {
                    try {
                        writeDirect(data, w, v2, copyMode);
                        bytesWrittenTotal += writer.writtenLength;
                        break;
                    } catch (ProtocolException e) {
                        if (e.errorCode != 135) {
                            throw e;
                        }
                        w += writer.writtenLength;
                        v2 -= writer.writtenLength;
                        bytesWrittenTotal += writer.writtenLength;
                        phase = 2;
                    }
                } else if (phase == 4) {
                    break;
                }
                session.pollEvents();
            }
        } finally {
            phase = 0;
            if (!reported) {
                bytesSent = bytesWrittenTotal;
            }
        }
    }

    /**
     * Sends the data buffered while the listener was writing and removes the sent part.
     *
     * @param async {@code true} to wait for buffer space, {@code false} for a single direct write.
     */
    public void flushBuffer(final boolean async) throws ProtocolException {
        if (pendingBuffer != null && pendingBuffer.count > 0) {
            if (async) {
                try {
                    writeWithFlag(pendingBuffer.data, 0, pendingBuffer.count, 1);
                } finally {
                    pendingBuffer.delete(0, bytesSent);
                    bytesSent = 0;
                }
            } else {
                try {
                    writeDirect(pendingBuffer.data, 0, pendingBuffer.count, 1);
                } finally {
                    pendingBuffer.delete(0, writer.writtenLength);
                    bytesSent = 0;
                }
            }
        }
    }

    /**
     * Writes data directly into the writer's buffer.
     *
     * @param data source buffer.
     * @param offset start position.
     * @param count number of bytes to write.
     * @param copyMode 1 = no report, 2 = report a copy of the written bytes, other = report an empty array.
     */
    public void writeDirect(final byte[] data, final int offset, final int count, final int copyMode) throws ProtocolException {
        if (state != 2) {
            throw new ProtocolException(1117, StringDecoder.decode(251, ""));
        }
        session.notifyWrite(0, data, offset, count);
        try {
            OutputWriter.writeChunk(writer, data, offset, count);
        } finally {
            final int writtenLength = writer.writtenLength;
            session.awaitWritable();
            if (copyMode != 1) {
                byte[] emptyIfZeroWritten;
                if (copyMode != 2) {
                    emptyIfZeroWritten = Defaults.EMPTY;
                } else {
                    emptyIfZeroWritten = new byte[writtenLength];
                    System.arraycopy(data, offset, emptyIfZeroWritten, 0, writtenLength);
                }
                onData(writtenLength, emptyIfZeroWritten);
            }
            lock.notifyAll();
        }
    }

    /**
     * Enables or disables line-buffered reading.
     *
     * @param enabled {@code true} to deliver incoming data line-by-line.
     */
    public void setLineMode(final boolean enabled) {
        synchronized (lock) {
            lineMode = enabled;
        }
    }

    /**
     * Sets the delimiter bytes that end a delivered block.
     *
     * @param data delimiter bytes.
     */
    public void setDelimiter(final byte[] data) {
        synchronized (lock) {
            delimiter = data == null ? Defaults.EMPTY : data;
            if (state == 2) {
                RingBufferReader.setNeedMore(reader, false);
                lock.notifyAll();
            }
        }
    }

    /**
     * Sets the preferred size of delivered blocks, capped at the maximum block size.
     *
     * @param bytesPerSecond block size (0 = use the maximum block size).
     */
    public void setRateLimit(int bytesPerSecond) {
        synchronized (lock) {
            if (bytesPerSecond > maxBlockSize) {
                bytesPerSecond = maxBlockSize;
            }
            rateLimit = bytesPerSecond;
            if (state == 2) {
                RingBufferReader.setNeedMore(reader, false);
                lock.notifyAll();
            }
        }
    }

    /**
     * Sets the maximum block size the reader buffers before delivering data to the owner.
     *
     * @param size maximum block size in bytes.
     */
    public void setMaxBlockSize(int size) {
        synchronized (lock) {
            if (size > 0) {
                maxBlockSize = size;
                if (state == 2) {
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Enables or disables lingering on close.
     *
     * <p>When disabled, the socket is closed with an immediate reset.
     *
     * @param enabled {@code true} to linger.
     */
    public void setLingerEnabled(boolean enabled) throws ProtocolException {
        synchronized (lock) {
            lingerEnabled = enabled;
            if (state == 2) {
                try {
                    if (lingerEnabled) {
                        if (lingerTime == 0) {
                            socket.setSoLinger(false, 0);
                        } else {
                            socket.setSoLinger(true, lingerTime);
                        }
                    } else {
                        socket.setSoLinger(true, 0);
                    }
                } catch (IOException e) {
                    throw new ProtocolException(700, StringDecoder.decode("", 152) + e.getMessage());
                }
            }
        }
    }

    /**
     * Enables or disables TCP_NODELAY (Nagle's algorithm).
     *
     * <p>When {@code true}, small packets are sent immediately without buffering — use for
     * latency-sensitive (interactive) protocols. When {@code false}, small writes are coalesced
     * into larger packets for better throughput.
     *
     * @param enabled {@code true} to disable Nagle's algorithm.
     */
    public void setTcpNoDelay(boolean enabled) throws ProtocolException {
        synchronized (lock) {
            tcpNoDelay = enabled;
            if (state == 2) {
                throw new ProtocolException(212, StringDecoder.decode(153, ""));
            }
        }
    }

    /**
     * Enables or disables TCP keep-alive probes on the socket.
     *
     * @param enabled {@code true} to enable keep-alive.
     */
    public void setKeepAlive(boolean enabled) throws ProtocolException {
        synchronized (lock) {
            keepAlive = enabled;
            if (state == 2) {
                try {
                    socket.setKeepAlive(enabled);
                } catch (SocketException e) {
                    throw new ProtocolException(e);
                }
            }
        }
    }

    /**
     * Sets the send timeout.
     *
     * @param timeout timeout value.
     */
    public void setSendTimeout(int timeout) throws ProtocolException {
        synchronized (lock) {
            sendTimeout = timeout;
        }
    }

    /**
     * Sets the receive timeout.
     *
     * @param timeout timeout value.
     */
    public void setReceiveTimeout(int timeout) throws ProtocolException {
        synchronized (lock) {
            this.receiveTimeout = timeout;
        }
    }

    /**
     * Sets the socket receive buffer size in bytes.
     *
     * @param size desired buffer size in bytes.
     */
    public void setReceiveBuffer(int size) throws ProtocolException {
        synchronized (lock) {
            receiveBufferSize = size;
            if (state == 2) {
                try {
                    Defaults.target.setSocketReceiveBuffer(socket, size);
                } catch (SocketException e) {
                    throw new ProtocolException(e);
                }
            }
        }
    }

    /**
     * Sets the socket send buffer size in bytes.
     *
     * @param size desired buffer size in bytes.
     */
    public void setSendBuffer(int size) throws ProtocolException {
        synchronized (lock) {
            sendBufferSize = size;
            if (state == 2) {
                try {
                    Defaults.target.setSocketSendBuffer(socket, size);
                    writer.resized = true;
                } catch (SocketException e) {
                    throw new ProtocolException(e);
                }
            }
        }
    }

    /**
     * Sets the local address to bind to before connecting.
     *
     * @param address local IP address or hostname (empty = OS chooses).
     * @throws ProtocolException if the connection is active.
     */
    public void setLocalAddress(final String address) throws ProtocolException {
        synchronized (lock) {
            if (state != 0 && state != 3) {
                throw new ProtocolException(107, StringDecoder.decode("", 96));
            }
            localAddress = address != null ? address : "";
        }
    }

    /**
     * Returns the local address of the bound socket.
     *
     * @return local IP address string.
     */
    public String getLocalAddress() {
        synchronized (lock) {
            return state != 2 ? localAddress : socket.getLocalAddress().getHostAddress();
        }
    }

    /**
     * Sets the local port to bind to before connecting.
     *
     * @param port local port number (0 = OS chooses).
     * @throws ProtocolException if the connection is active.
     */
    public void setLocalPort(final int port) throws ProtocolException {
        synchronized (lock) {
            if (state != 0 && state != 3) {
                throw new ProtocolException(106, StringDecoder.decode("", 6));
            }
            localPort = port;
        }
    }

    /**
     * Returns the local port of the bound socket.
     *
     * @return local port number.
     */
    public int getLocalPort() {
        synchronized (lock) {
            return state == 2 ? socket.getLocalPort() : localPort;
        }
    }

    /**
     * Sets the remote host to connect to.
     *
     * @param host hostname or IP address.
     * @throws ProtocolException if the connection is active.
     */
    public void setHost(final String host) throws ProtocolException {
        synchronized (lock) {
            if (state == 0 || state == 3) {
                this.host = host != null ? host : "";
            } else {
                throw new ProtocolException(101, StringDecoder.decode(5, ""));
            }
        }
    }

    /**
     * Returns the remote host address.
     *
     * @return remote IP address string.
     */
    public String getHost() {
        synchronized (lock) {
            return state != 2 ? host : socket.getInetAddress().getHostAddress();
        }
    }

    /**
     * Sets the remote port to connect to.
     *
     * @param port remote port number.
     * @throws ProtocolException if the connection is active.
     */
    public void setPort(final int port) throws ProtocolException {
        synchronized (lock) {
            if (state == 0 || state == 3) {
                this.port = port;
            } else {
                throw new ProtocolException(100, StringDecoder.decode(54, ""));
            }
        }
    }

    // Events of the connection; the base fires them to nobody, a subclass takes the ones it needs.

    /** Bytes were sent (reported per copyMode of writeDirect). */
    public void onData(final int count, final byte[] data) {
    }

    /** The connection is up (null) or an asynchronous connect failed. */
    public void notifyError(final ProtocolException ex) {
    }

    /** The connection was closed, with the error that closed it (or null). */
    public void onErrorSignal(final ProtocolException ex) {
    }

    /** A block of received bytes; suspend is set when it ended with the delimiter or a line end. */
    public void onChunk(final byte[] data, final boolean suspend) {
    }

    @Override
    public void onError(final int type, final String message) {
    }

    /** The writer can take more data. */
    public void onReadyToWrite() {
    }

    /** A write could not be taken whole now; onReadyToWrite follows when there is room. */
    public void pause() {
    }

    public void onDisconnect() {
    }

    /**
     * Applies the socket configuration from the current settings, or resets the options to defaults.
     */
    public void configureSocket(final Socket socket, final boolean forReset) {
        if (!forReset) {
            try {
                Defaults.target.setSocketSendBuffer(socket, sendBufferSize);
            } catch (SocketException e) {
            }
            try {
                Defaults.target.setSocketReceiveBuffer(socket, receiveBufferSize);
            } catch (SocketException e) {
            }
            try {
                if (lingerEnabled) {
                    if (lingerTime == 0) {
                        socket.setSoLinger(false, 0);
                    } else {
                        socket.setSoLinger(true, lingerTime);
                    }
                } else {
                    socket.setSoLinger(true, 0);
                }
            } catch (SocketException e) {
            }
            try {
                if (tcpNoDelay) {
                    socket.setTcpNoDelay(true);
                }
            } catch (SocketException e) {
            }
            try {
                if (keepAlive) {
                    socket.setKeepAlive(true);
                }
            } catch (SocketException e) {
            }
            try {
                socket.setSoTimeout(100);
            } catch (SocketException e) {
            }
        } else {
            try {
                Defaults.target.setSocketSendBuffer(socket, 65535);
            } catch (SocketException e) {
            }
            try {
                Defaults.target.setSocketReceiveBuffer(socket, 65535);
            } catch (SocketException e) {
            }
            try {
                socket.setSoLinger(false, 0);
            } catch (SocketException e) {
            }
            try {
                socket.setTcpNoDelay(false);
            } catch (SocketException e) {
            }
            try {
                socket.setKeepAlive(false);
            } catch (SocketException e) {
            }
            try {
                socket.setSoTimeout(0);
            } catch (SocketException e) {
            }
        }
    }

    /**
     * Buffers data while the listener is writing, otherwise writes it after the buffered data.
     *
     * @param data        source buffer.
     * @param offset      start offset.
     * @param count       bytes to write.
     * @param copyMode    copy mode constant.
     * @param resultCount value stored in {@link #bytesSent} afterwards.
     */
    public void writeOrQueue(final byte[] data, final int offset, final int count, final int copyMode, final int resultCount) {
        if (buffering) {
            if (pendingBuffer == null) {
                pendingBuffer = new ByteBuilder();
            }
            pendingBuffer.append(data, offset, count);
            bytesSent = resultCount;
            flushBuffer(false);
        } else {
            flushBuffer(true);
            writeWithFlag(data, offset, count, copyMode);
            bytesSent = resultCount;
        }
        bytesSent = resultCount;
    }

    /**
     * Detaches the listener and flushes the buffered data.
     *
     * @param stopped {@code true} to also mark the connection as closing.
     */
    public void reset(final boolean stopped) {
        synchronized (lock) {
            if (stopped) {
                state = 3;
            }
            listener = null;
            flushBuffer(true);
            pendingBuffer = null;
            lock.notifyAll();
        }
    }

    /**
     * Detaches the input thread; if it had stopped, hands the socket back to the session.
     */
    public void closeInputThread() {
        if (inputThread != null) {
            final boolean stopped = inputThread.stopped;
            inputThread = null;
            if (stopped) {
                synchronized (lock) {
                    session.waitForCompletion();
                    session.handleError(null, socket, null);
                }
            }
            setInputStopped(false);
        }
    }

    /**
     * Signals the background reader and writer to stop, then clears the socket.
     */
    public final void disconnect() {
        state = 3;
        synchronized (lock) {
            if (reader != null) {
                if (reader.state != 5) {
                    reader.state = 4;
                    reader.owner.lock.notifyAll();
                }
            }
            if (writer != null) {
                OutputWriter.wakeWriter(writer);
            }
        }
        socket = null;
    }

    /**
     * Assigns a socket to the background writer thread and (re)starts it if necessary.
     *
     * @param socket the newly connected socket.
     */
    public final void connectSocket(final Socket socket) {
        this.socket = socket;
        if (writer != null) {
            if (!OutputWriter.isRunningState(writer)) {
                final OutputWriter writer = this.writer;
                writer.state = 5;
                writer.active = false;
                this.writer = null;
            }
        }
        if (this.writer == null) {
            writer = new OutputWriter(ConnectionInfo.this.session != null && ConnectionInfo.this.session.daemonThreads);
            writer.start();
        }
        OutputWriter.attachTo(writer, socket);
    }

    /**
     * Switches to the connected state, wakes waiters, reports the connection and signals the writer.
     */
    public final void markConnected() {
        this.state = 2;
        this.lock.notifyAll();
        this.session.awaitWritable();
        this.notifyError(null);
        this.retire();
    }

    /** Called when the writer has drained its buffer; resumes a waiting write or reports readiness. */
    public final void retire() {
        if (phase == 2) {
            phase = 3;
        } else {
            onReadyToWrite();
        }
        lock.notifyAll();
    }

    public class RingBufferReader extends Thread {
        /** Reader-thread lifecycle state. */
        public int state = 4;
        /** Socket from which this reader pulls data. */
        public volatile Socket socket;
        /** Socket InputStream used for blocking reads. */
        public volatile InputStream input;
        public boolean readPending = false;
        public boolean needMore = true;
        public boolean ready = true;
        public boolean finishing = false;
        public byte[] buffer;
        /** Reused delivery buffer, or {@code null} when each block gets a new array. */
        public byte[] scratch = null;
        public boolean dirty;
        public int startPos;
        public int endPos;
        public int writePos;
        /** Line terminator that ended the last line, or -1. */
        public int lastCr = -1;
        /** {@code true} while the reader is paused by the owner thread. */
        public boolean suspended = false;
        /** Set to {@code true} by the reader thread when it has finished a read round. */
        public boolean acked;
        public boolean inRead = false;
        public byte[] lineBuffer = null;
        public final ConnectionInfo owner;

        public RingBufferReader(final boolean daemon) {
            this.owner = ConnectionInfo.this;
            this.setDaemon(daemon);
        }

        public static void openInput(final RingBufferReader readerThread) {
            readerThread.socket = ConnectionInfo.getSocket(readerThread.owner);
            try {
                if (readerThread.socket != null) {
                    readerThread.input = readerThread.socket.getInputStream();
                } else {
                    readerThread.input = null;
                }
            } catch (Exception ignore) {
                readerThread.input = null;
            }
            readerThread.finishing = false;
        }

        public static boolean isReadable(final RingBufferReader readerThread) {
            final boolean value = readerThread.isAlive() && readerThread.ready && readerThread.state != 5;
            return value;
        }

        public static boolean setNeedMore(final RingBufferReader readerThread, final boolean needMore) {
            readerThread.needMore = needMore;
            return needMore;
        }

        /**
         * Suspends or resumes reading without closing the socket.
         *
         * @param pause {@code true} to suspend.
         */
        public void setPaused(final boolean pause) throws ProtocolException {
            synchronized (owner.lock) {
                suspended = pause;
                if (inRead) {
                    acked = false;
                    while (!acked && this != Thread.currentThread()) {
                        owner.session.pollEvents();
                    }
                }
            }
        }

        @Override
        public void run() {
            this.setName(new StringBuilder().append(owner.session.getClass()).append(StringDecoder.decode("", 66)).toString());
            while (state != 5) {
                openConnection();
                readLoop();
                awaitStart();
            }
        }

        /**
         * Copies data into the ring buffer as far as there is room.
         *
         * @return number of bytes taken.
         */
        public int appendRing(final byte[] data, int offset, final int length) {
            int remaining;
            if (writePos >= startPos) {
                int room = buffer.length - writePos;
                if (startPos == 0) {
                    room--;
                }
                if (room == 0) {
                    return 0;
                }
                final int taken = Math.min(room, length);
                System.arraycopy(data, offset, buffer, writePos, taken);
                owner.session.notifyWrite(1, buffer, writePos, taken);
                writePos = wrap(writePos, taken);
                remaining = length - taken;
                offset += taken;
                dirty = true;
            } else {
                remaining = length;
            }
            if (writePos < startPos) {
                final int taken = Math.min(startPos - writePos - 1, remaining);
                System.arraycopy(data, offset, buffer, writePos, taken);
                owner.session.notifyWrite(1, buffer, writePos, taken);
                writePos = wrap(writePos, taken);
                remaining -= taken;
                dirty = true;
            }
            return length - remaining;
        }

        /** Allocates the ring buffer and resets all positions for a new connection. */
        public final void resetBuffers() {
            state = 2;
            lastCr = -1;
            owner.rateLimit = owner.rateLimit;
            readPending = false;
            final int size = Math.max(owner.maxBlockSize, Math.min(65536, owner.receiveBufferSize)) + 1;
            buffer = new byte[size];
            dirty = false;
            needMore = true;
            writePos = 0;
            endPos = 0;
            startPos = 0;
            scratch = owner.session.reuseReadBuffer ? new byte[buffer.length] : null;
        }

        /** Creates and connects the socket if needed, configures it and marks the connection as connected. */
        public final void openConnection() {
            synchronized (owner.lock) {
                if (state != 2) {
                    return;
                }
            }
            final boolean hadSocket = socket != null;
            try {
                if (!hadSocket) {
                    if (owner.host.length() == 0) {
                        if (owner.session.isServerSide()) {
                            throw new ProtocolException(102, StringDecoder.decode("", 6));
                        }
                        throw new ProtocolException(102, StringDecoder.decode("", 3));
                    }
                    synchronized (owner.lock) {
                        if (state != 2) {
                            return;
                        }
                        ready = false;
                    }
                    InetAddress address = InetAddress.getByName(owner.host);
                    if (owner.preferIpv4 && address.getClass() == Inet4Address.class) {
                        address = StringDecoder.resolveAddress(owner.host, true);
                    }
                    if (owner.localAddress.length() <= 0 && owner.localPort == 0 && !owner.proxied) {
                        if (ConnectionInfo.isSocksEnabled(owner)) {
                            socket = new Socket(Proxy.NO_PROXY);
                            socket.connect(new InetSocketAddress(address, owner.port));
                        } else {
                            socket = new Socket(address, owner.port);
                        }
                    } else {
                        String localHost = owner.localAddress;
                        if (localHost == null || localHost.length() == 0) {
                            localHost = StringDecoder.decode("", 23);
                            if (!address.isLoopbackAddress()) {
                                localHost = InetAddress.getLocalHost().getHostName();
                            }
                        }
                        InetAddress localBind = null;
                        final InetAddress[] candidates = InetAddress.getAllByName(localHost);
                        for (int index = 0; index < candidates.length; index++) {
                            if (candidates[index].getClass() == address.getClass()) {
                                localBind = candidates[index];
                                localHost = localBind.getHostAddress();
                                break;
                            }
                        }
                        if (localBind == null) {
                            throw new ProtocolException(1118, StringDecoder.decode("", 221));
                        }
                        final SecurityManager securityManager = System.getSecurityManager();
                        if (owner.localPort != 0) {
                            if (securityManager != null) {
                                securityManager.checkConnect(localHost, owner.localPort);
                            }
                            if (owner.reuseAddress) {
                                if (ConnectionInfo.isSocksEnabled(owner)) {
                                    socket = new Socket(Proxy.NO_PROXY);
                                } else {
                                    socket = new Socket();
                                }
                                socket.setReuseAddress(true);
                                socket.bind(new InetSocketAddress(localBind, owner.localPort));
                                socket.connect(new InetSocketAddress(address, owner.port));
                            } else if (ConnectionInfo.isSocksEnabled(owner)) {
                                socket = new Socket(Proxy.NO_PROXY);
                                socket.bind(new InetSocketAddress(localBind, owner.localPort));
                                socket.connect(new InetSocketAddress(address, owner.port));
                            } else {
                                socket = new Socket(address, owner.port, localBind, owner.localPort);
                            }
                        } else if (!owner.proxied) {
                            if (ConnectionInfo.isSocksEnabled(owner)) {
                                socket = new Socket(Proxy.NO_PROXY);
                                socket.bind(new InetSocketAddress(localBind, 0));
                                socket.connect(new InetSocketAddress(address, owner.port));
                            } else {
                                socket = new Socket(address, owner.port, localBind, 0);
                            }
                        } else {
                            // Try local ports from a time-based start up to 999 until one can be bound.
                            boolean connected = false;
                            int bindPort = 512 + (int) (System.currentTimeMillis() % 300L);
                            for (; bindPort < 1000 && !connected; bindPort++) {
                                try {
                                    if (securityManager != null) {
                                        securityManager.checkConnect(localHost, bindPort);
                                    }
                                    if (ConnectionInfo.isSocksEnabled(owner)) {
                                        socket = new Socket(Proxy.NO_PROXY);
                                        socket.bind(new InetSocketAddress(localBind, bindPort));
                                        socket.connect(new InetSocketAddress(address, owner.port));
                                    } else {
                                        socket = new Socket(address, owner.port, localBind, bindPort);
                                    }
                                    connected = true;
                                } catch (ConnectException e) {
                                    throw new ProtocolException(e, 10061, StringDecoder.decode("", -50));
                                } catch (SocketException e) {
                                    owner.session.awaitWritable();
                                }
                            }
                            if (!connected) {
                                owner.disconnect();
                                ConnectionInfo.finishWithError(owner, new ProtocolException(5001, StringDecoder.decode("", 94)));
                                return;
                            }
                        }
                    }
                    synchronized (owner.lock) {
                        if (state != 2) {
                            return;
                        }
                    }
                }
                if (hadSocket) {
                    socket.setSoLinger(false, 0);
                }
                owner.configureSocket(socket, false);
                synchronized (owner.lock) {
                    if (state == 2) {
                        input = socket.getInputStream();
                        owner.connectSocket(socket);
                    }
                    if (state == 2) {
                        owner.markConnected();
                    } else if (!hadSocket) {
                        try {
                            owner.session.closeSocket(false, socket);
                        } catch (IOException ignore) {
                        }
                    }
                    ready = true;
                }
            } catch (Exception failure) {
                if (!hadSocket && socket != null) {
                    try {
                        owner.session.closeSocket(false, socket);
                    } catch (IOException ignore) {
                    }
                }
                synchronized (owner.lock) {
                    if (state == 2) {
                        ConnectionInfo.finishWithError(owner, new ProtocolException(failure));
                        state = 4;
                    }
                    ready = true;
                }
            }
            socket = null;
        }

        /** Records and returns whether unread data is left in the ring buffer. */
        public final boolean checkPending() {
            final boolean pending = wrap(writePos, -startPos) != 0;
            readPending = pending;
            return pending;
        }

        /** Moves {@code pos} by {@code delta}; returns -1 when fewer than {@code minAvail} bytes follow. */
        public final int advance(final int pos, final int delta, final int minAvail) {
            int next = wrap(pos, delta);
            if (wrap(writePos, -next) < minAvail) {
                next = -1;
            }
            return next;
        }

        /** Copies {@code count} bytes from the start position of the ring buffer. */
        public final void copyOut(final byte[] dest, final int count) {
            if (writePos > startPos) {
                System.arraycopy(buffer, startPos, dest, 0, count);
            } else if (startPos + count <= buffer.length) {
                System.arraycopy(buffer, startPos, dest, 0, count);
            } else {
                System.arraycopy(buffer, startPos, dest, 0, buffer.length - startPos);
                System.arraycopy(buffer, 0, dest, buffer.length - startPos, count - (buffer.length - startPos));
            }
        }

        /** Adds {@code delta} to a ring-buffer position, wrapping around the buffer length. */
        public final int wrap(final int pos, final int delta) {
            int result = pos + delta;
            if (result < 0) {
                result += buffer.length;
            } else if (result >= buffer.length) {
                result -= buffer.length;
            }
            return result;
        }

        /**
         * Looks for the delimiter in the buffered data.
         *
         * @return the block before the delimiter, a full block of the block size, or {@code null}.
         */
        public final byte[] extractDelimited(final byte[] delimiter, final boolean[] found) {
            int step = 0;
            final int length = delimiter.length;
            int limit = owner.maxBlockSize;
            if (owner.rateLimit > 0) {
                limit = Math.min(owner.rateLimit, limit);
            }
            int pos;
            while (true) {
                final int next = advance(endPos, step, length);
                if (next == -1) {
                    return null;
                }
                endPos = next;
                if (limit > 0 && wrap(endPos, -startPos) == limit) {
                    byte[] chunk;
                    if (scratch != null) {
                        chunk = scratch;
                        owner.session.readLength = limit;
                    } else {
                        chunk = new byte[limit];
                    }
                    copyOut(chunk, limit);
                    return chunk;
                }
                pos = endPos;
                int matched = 0;
                for (; matched < length && buffer[pos] == delimiter[matched]; pos = wrap(pos, 1), matched++) {
                }
                if (matched == length) {
                    break;
                }
                step = 1;
            }
            final int size = wrap(pos, -startPos) - length;
            byte[] chunk;
            if (scratch != null) {
                chunk = scratch;
                owner.session.readLength = size;
            } else {
                chunk = new byte[size];
            }
            copyOut(chunk, size);
            endPos = pos;
            found[0] = true;
            return chunk;
        }

        /**
         * Reads from the socket into the ring buffer.
         *
         * @return {@code false} at end of stream.
         */
        public final boolean fill() throws IOException {
            if (owner.listener != null) {
                return readToListener();
            }
            if (writePos >= startPos) {
                int room = buffer.length - writePos;
                if (startPos == 0) {
                    room--;
                }
                int read;
                try {
                    read = input.read(buffer, writePos, room);
                    owner.session.notifyWrite(1, buffer, writePos, read);
                } catch (InterruptedIOException e) {
                    return true;
                }
                if (read == -1) {
                    return false;
                }
                writePos = wrap(writePos, read);
                dirty = true;
            }
            if (writePos < startPos) {
                int room = startPos - writePos - 1;
                if (room > 2048) {
                    room = 2048;
                }
                int read;
                try {
                    read = input.read(buffer, writePos, room);
                    owner.session.notifyWrite(1, buffer, writePos, read);
                } catch (InterruptedIOException e) {
                    return true;
                }
                if (read == -1) {
                    return false;
                }
                writePos = wrap(writePos, read);
                dirty = true;
            }
            return true;
        }

        /**
         * Reads from the socket and passes the data to the listener.
         *
         * @return {@code false} at end of stream.
         */
        public final boolean readToListener() throws IOException {
            if (lineBuffer == null) {
                lineBuffer = new byte[16384];
            }
            try {
                final int read = input.read(lineBuffer, 0, lineBuffer.length);
                if (read == -1) {
                    return false;
                }
                synchronized (owner.lock) {
                    owner.listener.processIncoming(lineBuffer, 0, read);
                }
                return true;
            } catch (InterruptedIOException e) {
                return true;
            }
        }

        /** Splits buffered data into blocks, delivers them, and reads more data until the connection ends. */
        public final void readLoop() {
            boolean readMore = true;
            ProtocolException lastError = null;
            outer:
            while (true) {
                synchronized (owner.lock) {
                    if (state != 2) {
                        return;
                    }
                    if (!needMore || readPending) {
                        endPos = startPos;
                        dirty = true;
                        needMore = true;
                        readPending = false;
                    }
                }
                if (dirty && endPos != writePos) {
                    if (lastCr != -1) {
                        // Skip the LF of a CR LF pair.
                        if (lastCr == 13 && buffer[endPos] == 10) {
                            endPos = advance(endPos, 1, 0);
                            startPos = endPos;
                        }
                        lastCr = -1;
                        continue;
                    }
                    if (owner.lineMode) {
                        int step = 0;
                        while (true) {
                            final int next = advance(endPos, step, 1);
                            byte[] line;
                            if (next != -1) {
                                endPos = next;
                                final byte value = buffer[endPos];
                                if (value != 13 && value != 10) {
                                    step = 1;
                                    continue;
                                }
                                endPos = wrap(endPos, 1);
                                final int size = wrap(endPos, -startPos) - 1;
                                if (scratch != null) {
                                    line = scratch;
                                    owner.session.readLength = size;
                                } else {
                                    line = new byte[size];
                                }
                                copyOut(line, size);
                                lastCr = value;
                            } else {
                                line = null;
                            }
                            if (line != null) {
                                handleChunk(line, true);
                                continue outer;
                            }
                            break;
                        }
                    }
                    final byte[] delimiter = owner.delimiter;
                    if (delimiter.length != 0) {
                        final boolean[] found = new boolean[1];
                        found[0] = false;
                        final byte[] chunk = extractDelimited(delimiter, found);
                        if (chunk != null) {
                            handleChunk(chunk, found[0]);
                            continue;
                        }
                    }
                    int limit = owner.maxBlockSize;
                    if (owner.rateLimit != 0) {
                        limit = Math.min(owner.rateLimit, limit);
                    }
                    byte[] chunk;
                    if (wrap(writePos, -startPos) >= limit) {
                        if (scratch != null) {
                            chunk = scratch;
                            owner.session.readLength = limit;
                        } else {
                            chunk = new byte[limit];
                        }
                        copyOut(chunk, limit);
                        endPos = wrap(startPos, limit);
                    } else if (owner.delimiter.length == 0) {
                        final int available = wrap(writePos, -startPos);
                        if (scratch != null) {
                            chunk = scratch;
                            owner.session.readLength = available;
                        } else {
                            chunk = new byte[available];
                        }
                        copyOut(chunk, available);
                        endPos = writePos;
                    } else {
                        chunk = null;
                    }
                    if (chunk != null) {
                        handleChunk(chunk, false);
                        continue;
                    }
                    dirty = false;
                }
                boolean doRead;
                synchronized (owner.lock) {
                    if (suspended) {
                        try {
                            owner.lock.wait(100L);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    doRead = readMore;
                    inRead = true;
                }
                ProtocolException error;
                if (doRead && !finishing) {
                    try {
                        final boolean ok = fill();
                        readMore = ok;
                        if (!ok && owner.session.keepOpenAfterEof()) {
                            finishing = true;
                            readMore = true;
                        }
                        error = lastError;
                    } catch (IOException e) {
                        error = new ProtocolException(e);
                        readMore = false;
                    }
                } else {
                    error = lastError;
                }
                synchronized (owner.lock) {
                    if (!acked) {
                        acked = true;
                        owner.lock.notifyAll();
                    }
                    inRead = false;
                }
                handle:
                {
                    if (finishing) {
                        synchronized (owner.lock) {
                            if (owner.state == 2 && owner.session.status != 3) {
                                owner.session.onInputClosed();
                                break handle;
                            }
                            if (owner.state == 3) {
                                readMore = false;
                            }
                        }
                    }
                    if (!readMore) {
                        synchronized (owner.lock) {
                            if (!needMore) {
                                break handle;
                            }
                            if (checkPending()) {
                                break handle;
                            }
                        }
                        if (error != null) {
                            handleError(error);
                        }
                        synchronized (owner.lock) {
                            if (state == 2) {
                                try {
                                    final int ownerState = owner.state;
                                    if (ownerState == 2 && error != null && !owner.session.suppressReadErrors) {
                                        if (owner.session.filterReadErrors) {
                                            final String message = error.getMessage();
                                            if (!message.contains(StringDecoder.decode(135, ""))) {
                                                owner.session.reportException((Exception) error);
                                            }
                                        } else {
                                            owner.session.reportException((Exception) error);
                                        }
                                    }
                                    owner.setConnected(false, false);
                                } catch (ProtocolException ignore) {
                                }
                            }
                        }
                    }
                }
                lastError = error;
            }
        }

        /** Waits until a connect is requested or the idle timeout ends the thread. */
        public final void awaitStart() {
            synchronized (owner.lock) {
                final long start = System.currentTimeMillis();
                while (true) {
                    final long remaining = start + owner.idleTimeout - System.currentTimeMillis();
                    if (state == 1) {
                        resetBuffers();
                        return;
                    }
                    if (remaining <= 0L) {
                        state = 5;
                        return;
                    }
                    state = 4;
                    try {
                        owner.lock.wait(remaining);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Delivers a block of received bytes to the owner once reading is enabled.
         *
         * @param data     block to deliver.
         * @param complete {@code true} if the block ended with a delimiter or line end.
         */
        public final void handleChunk(final byte[] data, final boolean complete) {
            synchronized (owner.lock) {
                while (state == 2 && needMore) {
                    if (owner.readEnabled) {
                        final ClientSession2 session = owner.session;
                        if (data == scratch) {
                            int length = owner.session.readLength;
                        } else {
                            int length = data.length;
                        }
                        session.awaitWritable();
                        owner.onChunk(data, complete);
                        startPos = endPos;
                        owner.lock.notifyAll();
                        return;
                    }
                    try {
                        owner.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                endPos = startPos;
                lastCr = -1;
            }
        }

        public final void handleError(final ProtocolException error) {
            synchronized (owner.lock) {
                if (state == 2) {
                    owner.raiseError(error);
                }
            }
        }
    }

    public class OutputWriter extends Thread {
        /** Writer-thread lifecycle state. */
        public int state = 4;
        /** Socket to which this writer sends data. */
        public volatile Socket socket;
        /** Socket OutputStream used for blocking writes. */
        public volatile OutputStream output;
        public int writtenLength;
        public byte[][] chunks;
        public byte[] chunk;
        public int chunkPos;
        public byte chunkIndex;
        public boolean resized;
        public boolean flushPending;
        public boolean active = true;
        public final ConnectionInfo owner;

        public OutputWriter(final boolean daemon) {
            this.owner = ConnectionInfo.this;
            this.setDaemon(daemon);
        }

        public static void openOutput(final OutputWriter writerThread) {
            writerThread.socket = ConnectionInfo.getSocket(writerThread.owner);
            try {
                if (writerThread.socket != null) {
                    writerThread.output = writerThread.socket.getOutputStream();
                } else {
                    writerThread.output = null;
                }
            } catch (Exception ignore) {
                writerThread.output = null;
            }
        }

        public static void wakeWriter(final OutputWriter writer) {
            if (writer.state != 5) {
                writer.state = 3;
                if (!writer.owner.lingerEnabled && writer.socket != null) {
                    writer.closeStream();
                }
                writer.owner.lock.notifyAll();
            }
        }

        public static void writeChunk(final OutputWriter extracted, final byte[] data, final int off, final int len) throws ProtocolException {
            extracted.bufferData(data, off, len);
        }

        public static boolean isRunningState(final OutputWriter extracted) {
            final boolean value = extracted.state == 4;
            return value;
        }

        public static void attachTo(final OutputWriter writer, final Socket socket) {
            writer.attachSocket(socket);
        }

        /** Closes the listener and the socket and reports the end of the connection. */
        public final void closeStream() {
            final TlsProtocol listener = this.owner.listener;
            if (listener != null) {
                final int state = this.owner.state;
                if (state != 0 && state != 3) {
                    if (listener.state != 20) {
                        try {
                            listener.sendAlert(1, 0);
                        } catch (Exception e) {
                        }
                        listener.state = 20;
                    } else {
                        listener.transport = null;
                    }
                }
                this.owner.listener = null;
            }
            ProtocolException closeError = null;
            try {
                this.owner.session.closeSocket(false, this.socket);
            } catch (IOException e) {
                closeError = new ProtocolException(e);
            }
            this.socket = null;
            this.output = null;
            synchronized (this.owner.lock) {
                if (this.active) {
                    if (this.owner.phase == 2) this.owner.phase = 3;
                    if (this.owner.mode == 0) this.owner.session.reportException((Exception) closeError);
                    final boolean wasClosing = this.owner.state == 3;
                    this.owner.state = 0;
                    if (wasClosing) {
                        if (this.owner.mode == 0) closeError = this.owner.session.lastError;
                        this.owner.onErrorSignal(closeError);
                    }
                    this.owner.lock.notifyAll();
                }
            }
        }

        public final void attachSocket(final Socket socket) {
            this.socket = socket;
            this.state = 1;
            this.writtenLength = 0;
            this.chunks = new byte[3][this.owner.sendBufferSize];
            this.chunk = this.chunks[this.chunkIndex];
            this.chunkPos = 0;
            this.chunkIndex = 0;
            this.resized = false;
            this.flushPending = false;
            this.active = true;
            try {
                this.output = socket.getOutputStream();
            } catch (IOException e) {
                this.output = null;
                this.owner.raiseError(new ProtocolException(e));
            }
        }

        /** Copies data into the current chunk; throws error 135 when it does not all fit. */
        public final void bufferData(final byte[] data, final int offset, final int count) throws ProtocolException {
            this.writtenLength = Math.min(this.chunk.length - this.chunkPos, count);
            System.arraycopy(data, offset, this.chunk, this.chunkPos, this.writtenLength);
            this.chunkPos += this.writtenLength;
            if (this.writtenLength < count) {
                this.flushPending = true;
                this.owner.pause();
                throw new ProtocolException(135, StringDecoder.decode(1927, ""));
            }
        }

        public final void signalDone() {
            synchronized (this.owner.lock) {
                if (this.active && this.flushPending) {
                    this.flushPending = false;
                    ConnectionInfo.signalWriter(this.owner);
                }
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName(new StringBuilder().append(owner.session.getClass()).append(StringDecoder.decode(153, "")).toString());
            while (this.state != 5) {
                waitReady();
                flushLoop();
                synchronized (owner.lock) {
                    if (socket != null) {
                        if (owner.session.closeListener != null && owner.session.awaitReaderOnClose) {
                            while (owner.reader != null && owner.reader.isAlive()) {
                                try {
                                    owner.lock.wait(20L);
                                } catch (Exception e) {
                                }
                            }
                        }
                        this.closeStream();
                    }
                }
            }
        }

        /** Returns the current send rate in bytes per second, or -1 when no limit is set. */
        public final long computeDelay() {
            synchronized (owner.lock) {
                long now = System.currentTimeMillis();
                if (now - owner.lastActivity > 60000L) {
                    owner.windowStart = now;
                    owner.lastActivity = now;
                    owner.sentCount = 0L;
                }
                if (owner.limitBytes > 0L) {
                    long windowElapsed = now - owner.windowStart;
                    if (windowElapsed <= 0L) {
                        return 0L;
                    }
                    if (owner.sentCount < 0L) {
                        owner.sentCount = 0L;
                    }
                    double bw = (double) owner.sentCount / (windowElapsed / 1000.0);
                    return (long) bw;
                }
                return -1L;
            }
        }

        /** Waits until a socket is attached or the idle timeout ends the thread. */
        public final void waitReady() {
            synchronized (owner.lock) {
                final long start = System.currentTimeMillis();
                while (true) {
                    long remaining = start + owner.idleTimeout - System.currentTimeMillis();
                    if (state == 1) {
                        state = output == null ? 5 : 2;
                        return;
                    }
                    if (remaining <= 0L) {
                        state = 5;
                        return;
                    }
                    state = 4;
                    try {
                        owner.lock.wait(remaining);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Writes buffered chunks to the socket, keeping to the rate limit.
         *
         * <p>Returns when the buffer is empty and the writer is no longer active.
         */
        public final void flushLoop() {
            while (true) {
                synchronized (owner.lock) {
                    if (chunkPos == 0) {
                        if (state != 2) return;
                        try {
                            owner.lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    if (resized) {
                        resized = false;
                        chunks = new byte[3][owner.sendBufferSize];
                        chunks[2] = new byte[Math.max(owner.sendBufferSize, chunk.length)];
                    }
                }
                if (chunkPos > 0) {
                    byte[] wrapped;
                    int writeLen;
                    try {
                        synchronized (owner.lock) {
                            wrapped = chunks[2];
                            writeLen = chunkPos;
                            System.arraycopy(chunk, 0, wrapped, 0, writeLen);
                            chunkIndex = (byte) (1 - chunkIndex);
                            chunk = chunks[chunkIndex];
                            chunkPos = 0;
                            long delay = computeDelay();
                            if (delay >= 0L) {
                                while (delay > owner.limitBytes) {
                                    owner.session.pollEvents();
                                    delay = computeDelay();
                                }
                            }
                        }
                        if (output != null) {
                            output.write(wrapped, 0, writeLen);
                            synchronized (owner.lock) {
                                owner.lastActivity = System.currentTimeMillis();
                                owner.sentCount += writeLen;
                            }
                            signalDone();
                        }
                    } catch (IOException e) {
                        synchronized (owner.lock) {
                            if (active) {
                                owner.raiseError(new ProtocolException(e));
                            }
                        }
                    }
                }
            }
        }
    }

    public class InputReader extends Thread {
        /** Set to {@code true} when this reader thread should stop. */
        public boolean stopped = false;
        public volatile InputStream input;
        public byte[] buffer = new byte[16384];
        public ConnectionInfo connection = null;
        public final ConnectionInfo owner;

        public InputReader(final boolean daemon, final Socket socket, final ConnectionInfo connection) {
            this.owner = ConnectionInfo.this;
            this.setDaemon(daemon);
            this.connection = connection;
            try {
                this.input = socket.getInputStream();
            } catch (IOException ignore) {
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName(new StringBuilder().append(owner.session.getClass()).append(StringDecoder.decode("", 27)).toString());
            while (!this.stopped) {
                this.waitForData();
                this.readAvailable();
            }
            if (this.connection != null) {
                this.connection.closeInputThread();
            }
        }

        public final void waitForData() {
            synchronized (this.owner.lock) {
                final long now = System.currentTimeMillis();
                if (!stopped) {
                    final long remaining = now + this.owner.idleTimeout - System.currentTimeMillis();
                    if (remaining > 0L) {
                        try {
                            this.owner.lock.wait(remaining);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        public final void readAvailable() {
            synchronized (this.owner.lock) {
                if (!stopped) {
                    try {
                        if (this.input.available() != 0) {
                            final int bytesRead = this.input.read(this.buffer, 0, this.buffer.length);
                            if (bytesRead > 0) {
                                this.owner.listener.processIncoming(this.buffer, 0, bytesRead);
                            }
                        }
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

}

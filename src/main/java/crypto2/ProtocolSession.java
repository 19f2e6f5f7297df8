package crypto2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One HTTP/2 connection as its streams (SessionState) see it: the settings the peer sent, the
 * flow-control windows, the HPACK decoding table, the output, the log and the events the streams
 * report. The events are queued in {@link #events}; a subclass may handle them as they come.
 * Event types: 0 a header field (a Vector of name and value), 1 end of a header block, 2 data
 * (byte[]), 3 end of the stream.
 */
public class ProtocolSession {
    /** The connection that carries the session: its output and how much it logs. */
    public static class Transport {
        /** 0 logs nothing, 1 logs the header fields and errors, 2 also every frame. */
        public int logLevel = 0;
        public OutputStream output;

        public Transport(OutputStream output) {
            this.output = output;
        }
    }

    public Transport transport;
    /** The receive window of a stream and of the connection, and the size it is topped up to. */
    public int windowSize = 65535;
    /** The peer's SETTINGS_INITIAL_WINDOW_SIZE: the send window of a new stream. */
    public int maxBufferSize = 65535;
    /** What is left of the connection's receive window. */
    public int remoteWindow = 65535;
    /** What is left of the connection's send window. */
    public int localWindow = 65535;
    /** The peer's SETTINGS_ENABLE_PUSH (0 forbids PUSH_PROMISE). */
    public int initialWindowSize = 1;
    /** The peer's SETTINGS_HEADER_TABLE_SIZE. */
    public int headerTableSize = 4096;
    /** The peer's SETTINGS_MAX_CONCURRENT_STREAMS. */
    public int maxConcurrentStreams = Integer.MAX_VALUE;
    /** The peer's SETTINGS_MAX_FRAME_SIZE. */
    public int maxFrameSize = 16384;
    /** The peer's SETTINGS_MAX_HEADER_LIST_SIZE. */
    public int maxHeaderListSize = Integer.MAX_VALUE;
    /** HPACK decoding table (NameValuePair, newest first) and its size limit in octets. */
    public Vector headerTable = new Vector();
    public int headerTableLimit = 4096;
    /** Queued events, each an Object[] {Integer type, data}. */
    public Vector events = new Vector();
    /** Logged lines, each category and message. */
    public Vector logLines = new Vector();

    public ProtocolSession(OutputStream output) {
        this.transport = new Transport(output);
    }

    public void setMaxBuffer(int size) {
        this.maxHeaderListSize = size;
    }

    public void dispatchEvent(int type, Object data) {
        this.events.addElement(new Object[] {Integer.valueOf(type), data});
    }

    /** Logs a frame trace line (log level 2 and up). */
    public void log(String message, String category) {
        if (this.transport.logLevel >= 2) {
            this.logLines.addElement(category + message);
        }
    }

    /** Logs a header field or an error report (log level 1 and up). */
    public void writePacket(String message, String category) {
        if (this.transport.logLevel >= 1) {
            this.logLines.addElement(category + message);
        }
    }

    /** Sends bytes (whole frames) to the peer. */
    public void write(byte[] data) {
        try {
            this.transport.output.write(data);
            this.transport.output.flush();
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }
}

/*
 * Builds a ScreenState from input and writes structured output through a nesting tracker. loadFile
 * fills the ScreenState from a file path, a caller-supplied stream or pendingText. dispatch checks
 * each command against the tracker's current level, pushes or pops nesting nodes, and writes text
 * to a stream, a file or the in-memory outputBuffer. When the level reaches 4 the output is
 * flushed and, if the session opened it, closed. handleProperty reads or sets named options on the
 * session and its ScreenState, and initialize clears per-run state so the session can be reused.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TerminalSession extends Defaults implements SessionHandler {
    public ScreenState state;
    /**
     * Loaded into the ScreenState by loadFile only when there is neither an inputStream nor an
     * inputPath.
     */
    public String pendingText;
    public StringBuilder outputBuffer;
    /**
     * When non-empty, loadFile opens this file, reads it and closes it, and it takes precedence
     * over inputStream.
     */
    public String inputPath;
    public String outputPath;
    /**
     * True when loadFile must close inputStream afterwards: always for a path, and equal to
     * bufferInput for a caller-supplied stream.
     */
    public boolean readingFile;
    /**
     * True when dispatch must close outputStream on reaching level 4: always for outputPath, and
     * equal to bufferOutput for a caller-supplied stream.
     */
    public boolean writingFile;
    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Decides whether a caller-supplied inputStream is closed and cleared after loadFile;
     * bufferOutput plays the same role for outputStream.
     */
    public boolean bufferInput;
    public boolean bufferOutput;
    public boolean localEcho;
    /**
     * If non-empty and matched by the loaded state, loadFile appends it and ends by throwing a
     * code-0 ProtocolException that carries the next line.
     */
    public String startupText;
    public boolean markupEnabled;
    public boolean maskInput;
    /**
     * Nesting tracker whose getValue is the level that dispatch checks every command against; an
     * empty tracker has no current node, an empty stack and fallback 0.
     */
    public NodeStack history;
    public ErrorListener listener;

    public TerminalSession(Object callback, Object parent) {
        super(parent);
        this.pendingText = "";
        this.outputBuffer = new StringBuilder();
        this.inputPath = "";
        this.outputPath = "";
        this.readingFile = false;
        this.writingFile = false;
        this.inputStream = null;
        this.outputStream = null;
        this.bufferInput = true;
        this.bufferOutput = true;
        this.localEcho = false;
        this.startupText = "";
        this.markupEnabled = true;
        this.maskInput = true;
        this.history = new NodeStack();
        if (callback instanceof ErrorListener) {
            this.listener = (ErrorListener) callback;
        }

        // The state must exist before initialize runs, because initialize calls state.resetState;
        // it shares the inherited lock.
        this.state = new ScreenState(this, this.lock);
        this.codec.setValue(StringDecoder.decode(26, ""));
        try {
            // A ProtocolException from the first reset is swallowed, so construction never fails
            // on it.
            this.initialize();
        } catch (ProtocolException e) {
            // a failed reset while constructing is ignored
        }
    }

    public void setHeld(boolean held) {
        this.state.held = held;
    }

    public String getOutput() {
        return this.outputBuffer.toString();
    }

    public int getRecordCount() {
        // Zero when no record is current, instead of a NullPointerException.
        return this.state.current == null ? 0 : this.state.current.count;
    }

    public String getStatusText() {
        // With overrideStatus set, the stored statusText wins over the current record's text.
        if (this.state.overrideStatus) {
            return this.state.statusText;
        }
        return this.state.current == null ? "" : this.state.current.text;
    }

    public int getColumn() {
        return this.state.getColumn();
    }

    public String getHost() {
        return this.state.host;
    }

    public void sendText(String text) throws ProtocolException {
        this.state.appendText(text);
    }

    public String readLine() {
        return this.state.readLine();
    }

    public void setTerminalMode(int mode) {
        this.state.setMode(mode);
    }

    public void setLocalEcho(boolean enabled) {
        this.state.echoEnabled = enabled;
    }

    /**
     * Clears paths, buffers, ownership flags and the tracker, but keeps inputStream, outputStream
     * and the option flags, so a stream set before the call is still used by the next load or
     * dispatch.
     */
    public void initialize() throws ProtocolException {
        this.startupText = "";
        this.pendingText = "";
        this.outputBuffer = new StringBuilder();
        this.inputPath = "";
        this.outputPath = "";
        this.readingFile = false;
        this.writingFile = false;
        this.state.resetState();

        this.history.stack.clear();
        this.history.current = null;
        this.history.fallback = 0;
    }

    public void loadFile() throws ProtocolException {
        // Loading is refused while errors are pending and the state is held.
        if (this.state.pendingErrors != 0 && this.state.held) {
            throw new ProtocolException(202, StringDecoder.decode(100, ""));
        } else {
            if (this.inputStream != null || this.inputPath.length() > 0) {
                try {
                    // The state is reset first so that loaded text replaces the previous content
                    // instead of adding to it.
                    this.state.resetState();
                    if (this.inputPath.length() > 0) {
                        this.inputStream = new FileInputStream(this.inputPath);
                        this.readingFile = true;
                    } else {
                        this.readingFile = this.bufferInput;
                    }

                    InputStreamReader streamReader;
                    try {
                        // codec.getHead() is used as the charset name; if the JVM does not support
                        // it, the platform default charset is used instead.
                        streamReader = new InputStreamReader(this.inputStream, this.codec.getHead());
                    } catch (UnsupportedEncodingException e) {
                        streamReader = new InputStreamReader(this.inputStream);
                    }

                    BufferedReader reader = new BufferedReader(streamReader);
                    // Input is read in chunks of up to 131072 chars and each chunk is appended as
                    // it arrives.
                    char[] buffer = new char[131072];

                    while (true) {
                        int read = reader.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            break;
                        }

                        // a byte order mark at the start of a chunk is skipped
                        if (buffer[0] == '\ufeff') {
                            this.state.appendChars(buffer, 1, read - 1);
                        } else {
                            this.state.appendChars(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    throw new ProtocolException(305, StringDecoder.decode(63, "") + this.inputPath + StringDecoder.decode(-31, "") + ProtocolException.describe(e));
                } finally {
                    // Only a stream the session owns is closed. Nulling it means the next load
                    // falls back to pendingText unless a new path or stream is set.
                    if (this.readingFile && this.inputStream != null) {
                        try {
                            this.inputStream.close();
                        } catch (IOException e) {
                        }

                        this.inputStream = null;
                    }

                }
            } else {
                this.state.loadText(this.pendingText);
            }

            // A match is reported by throwing ProtocolException with code 0 and the next line as
            // message, so callers must treat code 0 as a result and not as a failure.
            if (this.startupText.length() > 0 && this.state.matchesPending(this.startupText)) {
                this.state.appendText(this.startupText);

                throw new ProtocolException(0, this.state.readLine());
            }
        }
    }

    public void flush() throws ProtocolException {
        // Output is only complete when the tracker is empty or has reached level 4; any open
        // nesting makes flush fail with 10232.
        this.state.syncState();
        boolean empty = this.history.current == null && this.history.stack.size() == 0 && this.history.fallback == 0;
        if (!empty && this.history.getValue() != 4) {
            throw new ProtocolException(10232, StringDecoder.decode(91, ""));
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (IOException e) {
                throw new ProtocolException(304, ProtocolException.describe(e));
            }
        }
    }

    public void sync() throws ProtocolException {
        this.state.syncState();
    }

    public void sendEnter() throws ProtocolException {
        this.dispatch("", 0);
    }

    public void sendNewline() throws ProtocolException {
        this.dispatch("", 1);
    }

    public void sendEscape() throws ProtocolException {
        this.dispatch("", 2);
    }

    public void sendInterrupt() throws ProtocolException {
        this.dispatch("", 3);
    }

    public void sendString(String text) throws ProtocolException {
        this.dispatch(text, 4);
    }

    /**
     * Maps an emit kind to a value command (5 to 9) for dispatch. Kinds 0, 1, 6 and any unknown
     * kind become 9. Kind 4 also lowercases and trims, so emit(" Ab ", 4) dispatches "ab" as
     * command 7, which accepts only two exact strings.
     */
    public void emit(String text, int kind) throws ProtocolException {
        int command;
        switch (kind) {
            case 0:
                command = 9;
                break;
            case 1:
                command = 9;
                break;
            case 2:
                command = 5;
                break;
            case 3:
                command = 6;
                break;
            case 4:
                command = 7;
                text = text.toLowerCase().trim();
                break;
            case 5:
                command = 8;
                break;
            case 6:
                command = 9;
                break;
            default:
                command = 9;
        }

        this.dispatch(text, command);
    }

    /**
     * The order matters: dispatching the text as command 4 moves the level to 2, and emit then
     * sends a value command 5 to 9, which level 2 accepts.
     */
    public void sendThenEmit(String text, String value, int kind) throws ProtocolException {
        this.dispatch(text, 4);
        this.emit(value, kind);
    }

    public boolean hasKey(String key) {
        return this.state.hasKey(key);
    }

    public String getLabel(int index) {
        // The index is not range-checked, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return this.state.screenBuffer.labels[index];
    }

    public int getSize() {
        return this.state.screenBuffer.size;
    }

    @Override
    public String handleProperty(ContentDisposition property) throws ProtocolException {
        if (property.nameEquals(StringDecoder.decode(3, ""))) {
            if (property.bare) {
                return "" + this.state.prompt;
            } else {
                this.state.prompt = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(1275, ""))) {
            if (property.bare) {
                // The reading is inverted: true unless the mode is 3, and setting false selects
                // mode 3 while true selects mode 0.
                return "" + !(this.state.mode == 3);
            } else {
                this.state.setMode(!property.getBoolean() ? 3 : 0);
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(255, ""))) {
            if (property.bare) {
                return "" + this.state.prefix;
            } else {
                this.state.prefix = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(25, ""))) {
            if (property.bare) {
                return "" + this.state.suffix;
            } else {
                this.state.suffix = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(191, ""))) {
            if (property.bare) {
                return "" + this.state.separator;
            } else {
                this.state.separator = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(765, ""))) {
            if (property.bare) {
                return "" + this.state.endMarker;
            } else {
                this.state.endMarker = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(3, ""))) {
            if (property.bare) {
                return "" + this.state.startMarker;
            } else {
                this.state.startMarker = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(82, ""))) {
            if (property.bare) {
                return "" + this.state.mode;
            } else {
                this.setTerminalMode(property.getInt());
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(4, ""))) {
            if (property.bare) {
                return "" + this.state.lineLength;
            } else {
                this.state.lineLength = property.getInt();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(-1, ""))) {
            if (property.bare) {
                return "" + this.bufferInput;
            } else {
                this.bufferInput = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(2, ""))) {
            if (property.bare) {
                return "" + this.bufferOutput;
            } else {
                this.bufferOutput = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(561, ""))) {
            if (property.bare) {
                return "" + this.markupEnabled;
            } else {
                this.markupEnabled = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(255, ""))) {
            if (property.bare) {
                return "" + this.state.echoEnabled;
            } else {
                this.state.echoEnabled = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(-30, ""))) {
            if (property.bare) {
                return this.state.startText;
            } else {
                this.state.startText = property.value;
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(-78, ""))) {
            if (property.bare) {
                return this.state.endText;
            } else {
                this.state.endText = property.value;
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(-86, ""))) {
            if (property.bare) {
                return "" + this.state.pendingErrors;
            } else {
                this.state.setPendingErrors(property.getInt());
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(1305, ""))) {
            if (property.bare) {
                return "" + this.localEcho;
            } else {
                this.localEcho = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(-41, ""))) {
            if (property.bare) {
                return "" + this.maskInput;
            } else {
                this.maskInput = property.getBoolean();
                return "";
            }
        } else if (property.nameEquals(StringDecoder.decode(28, "")) && property.bare) {
            // Read-only: while held this returns "", otherwise the rendered screen buffer. A
            // non-bare request with this name is not handled here and goes on to the later checks.
            return this.state.held ? "" : this.state.screenBuffer.render();
        } else if (!property.nameEquals(StringDecoder.decode(6, ""))) {
            return super.handleProperty(property);
        } else if (property.bare) {
            return "" + this.state.overrideStatus;
        } else {
            this.state.overrideStatus = property.getBoolean();
            return "";
        }
    }

    @Override
    public void onChange(boolean changed) {
        // state is null until the constructor assigns it, so the guard avoids a
        // NullPointerException if this runs earlier.
        if (this.state != null) {
            this.state.release();
        }

        super.onChange(changed);
    }

    @Override
    public void onError(int code, String message) {
        if (this.listener != null) {
            this.listener.onError(code, message);
        }

    }

    /**
     * Commands 0 and 2 open a nesting node, 1 and 3 close one, 4 writes escaped text, and 5 to 9
     * write a value that closes the pending item. Each call validates the command against the
     * current level, prepares output at level 0, updates the tracker, optionally indents for local
     * echo, writes, and finishes the output when level 4 is reached.
     */
    public final void dispatch(String text, int command) throws ProtocolException {
        boolean closing = command >= 5 && command <= 9;

        int level = this.history.getValue();
        // Rejected combinations: level 0 rejects 1, 3 and 4. Level 1 accepts only 4 and 1. Level 2
        // rejects 1, 3 and 4. Level 3 rejects 1 and 4. Level 4 rejects everything. Other levels
        // accept all commands.
        switch (level) {
            case 0:
                if (command == 1 || command == 3 || command == 4) {
                    throw new ProtocolException(10232, StringDecoder.decode(60, ""));
                }
                break;
            case 1:
                if (command != 4 && command != 1) {
                    throw new ProtocolException(10232, StringDecoder.decode(-85, ""));
                }
                break;
            case 2:
                if (command == 1 || command == 3 || command == 4) {
                    throw new ProtocolException(10232, StringDecoder.decode(6, ""));
                }
                break;
            case 3:
                if (command == 1 || command == 4) {
                    throw new ProtocolException(10232, StringDecoder.decode(112, ""));
                }
                break;
            case 4:
                throw new ProtocolException(10232, StringDecoder.decode(103, ""));
            default:
                break;
        }

        // The first command of a run sets the target: with no stream and no path the in-memory
        // buffer is cleared, a path opens a new file the session owns, and a supplied stream is
        // owned only when bufferOutput is set.
        if (level == 0) {
            if (this.outputStream == null && this.outputPath.length() <= 0) {
                this.outputBuffer.setLength(0);
            } else {
                try {
                    if (this.outputPath.length() > 0) {
                        this.outputStream = new FileOutputStream(this.outputPath);
                        this.writingFile = true;
                    } else {
                        this.writingFile = this.bufferOutput;
                    }
                } catch (IOException e) {
                    throw new ProtocolException(305, StringDecoder.decode(68, "") + this.outputPath + StringDecoder.decode(17, "") + ProtocolException.describe(e));
                }
            }
        }

        // && binds tighter than ||, so this covers two cases: text at level 1, or an open or
        // closing command at level 3, each only when the current node's start is above zero. Both
        // cases expect history.current to be non-null.
        if (level == 1 && command == 4 && this.history.current.start > 0 || level == 3 && (closing || command == 0 || command == 2) && this.history.current.start > 0) {
            this.writeOutput("");
        }

        switch (command) {
            case 0:
                if (this.history.hasCurrent()) {
                    this.history.incrementCount();
                }

                // The parent's count is bumped before the push, so the new node counts as one item
                // of its parent. Level 1 then allows only text or a close.
                this.history.push(0);
                this.history.setValue(1);
                break;
            case 1:
                this.history.pop();
                break;
            case 2:
                if (this.history.hasCurrent()) {
                    this.history.incrementCount();
                }

                // Unlike command 0, the level is not reset here, so it stays as it was before the
                // push.
                this.history.push(1);
                break;
            case 3:
                this.history.pop();
                break;
            case 4:
                // Text is escaped according to the markupEnabled and maskInput options, and a
                // fixed suffix is appended.
                text = "" + ScreenState.escape(text, this.markupEnabled, this.maskInput) + StringDecoder.decodeText("", 6);
                break;
            case 5:
                text = "" + ScreenState.escape(text, this.markupEnabled, this.maskInput);
                break;
            case 6:
                text = ScreenState.transform(text);
                break;
            case 7:
                // Command 7 accepts only two exact values, and anything else fails with 10232.
                if (!text.equals(StringDecoder.decodeText("", 173)) && !text.equals(StringDecoder.decodeText("", 60))) {
                    throw new ProtocolException(10232, StringDecoder.decodeText("", 4));
                }
                break;
            case 8:
                text = StringDecoder.decodeText("", 4);
                break;
            default:
                break;
        }

        // With local echo on, text is indented one step per open node. The opening commands have
        // already pushed, so depth is reduced by one to indent them at their parent's depth: with
        // a stack of 3 and command 0, the text gets two steps. At level 2 a single space is used
        // instead.
        if (this.localEcho) {
            if (level != 2) {
                // one indentation step per open level
                String indent = "";
                int depth = this.history.stack.size();
                if (command == 0 || command == 2) {
                    depth--;
                }

                for (int i = 0; i < depth; ++i) {
                    indent = indent + StringDecoder.decodeText("", 168);
                }

                text = indent + text;
            } else {
                text = " " + text;
            }

            // At levels other than 0 and 2, a fixed prefix is joined in front of the indented
            // text.
            if (level != 0 && level != 2) {
                text = Codec.appendTwo(new StringBuilder(), StringDecoder.decodeText("", 205), text);
            }
        }

        this.writeOutput(text);
        // After a close or a value, an empty tracker means the output is finished (level 4). Level
        // 2, the state after text, falls back to 1.
        if (closing || command == 1 || command == 3) {
            if (!this.history.hasCurrent()) {
                this.history.setValue(4);
            } else if (this.history.getValue() == 2) {
                this.history.setValue(1);
            }
        }

        // After text the level is 2, so the next command must open a node or give a value, not
        // more text or a close.
        if (command == 4) {
            this.history.setValue(2);
        }

        // Each value command counts as one item of the node it was written into.
        if (this.history.hasCurrent() && closing) {
            this.history.incrementCount();
        }

        // At level 4 the stream is flushed and ignores I/O errors. Only an owned stream is closed,
        // and nulling it lets the next level-0 dispatch open a fresh target.
        if (this.history.getValue() == 4) {
            if (this.outputStream != null) {
                try {
                    this.outputStream.flush();
                } catch (IOException e) {
                }
            }

            if (this.writingFile && this.outputStream != null) {
                try {
                    this.outputStream.close();
                } catch (IOException e) {
                }

                this.outputStream = null;
            }
        }

    }

    /**
     * Every write is first reported to the listener, which must then also be a CodeEmitter, or the
     * cast throws ClassCastException. The text then goes to the stream if one is open, otherwise
     * to outputBuffer.
     */
    public final void writeOutput(String text) throws ProtocolException {
        if (this.listener != null) {
            ((CodeEmitter) this.listener).onMarker(text);
        }

        if (this.outputStream != null) {
            try {
                // The bytes come from Base64Utils.getBytes with codec.tail, or with an empty
                // string when tail is null.
                this.outputStream.write(Base64Utils.getBytes(text, this.codec.tail == null ? "" : this.codec.tail));
            } catch (IOException e) {
                throw new ProtocolException(305, StringDecoder.decode(-68, "") + this.outputPath + StringDecoder.decode(43, "") + ProtocolException.describe(e));
            }
        } else {
            // Without a stream, text accumulates in outputBuffer, which getOutput returns and a
            // level-0 dispatch clears.
            this.outputBuffer.append(text);
        }

    }
}

/*
 * Parses incoming bytes into frames that each start with a 9-byte header, keeps one stream's
 * numeric state (0 to 6) plus a closing flag, and sends headers, pings, window updates and
 * acknowledgements through the shared ProtocolSession. receive buffers bytes, splits off each
 * complete frame, and switches on the type byte to a deserializer and a per-type check; any rule
 * broken throws ProtocolException. Decoded header pairs and data go upward through dispatchEvent
 * codes 0 to 3. Flow-control counters live partly here (initialWindowSize, connectionWindow) and
 * partly on the session (remoteWindow, localWindow, windowSize), and both are adjusted as frames
 * move.
 */
package crypto2;

import app.StringDecoder;
import java.util.Vector;
import app.codec.util.Codec;

// Reads and writes the frames of one stream and tracks its state and flow-control windows.
public class SessionState {
    public ProtocolSession writer;       // outer session
    /**
     * Set only when an end flag or a reset arrives while state is already 6; together with state 6
     * it makes most frame handlers reject further frames.
     */
    public boolean closing;
    /**
     * Only values 0 to 6 are assigned here, by receive, sendHeaders and handlePushPromise;
     * stateName turns them into labels for messages.
     */
    public int state;
    /**
     * Starts at 1 and is never changed here; it is the stream id of outgoing headers and is
     * compared with goaway and window-update stream ids.
     */
    public int streamId;
    /**
     * Seeded from the session's maxBufferSize and raised by the increment of each window update
     * that names this streamId.
     */
    public int connectionWindow;
    /**
     * Seeded from the session's windowSize; each data frame's length is subtracted, and it returns
     * to windowSize once a window update has been sent.
     */
    public int initialWindowSize;
    public Vector headers;               // (Vector) of NameValuePair
    public ByteBuilder buffer;           // received bytes not yet parsed into frames

    /**
     * The defaults are overwritten right after: the windows are copied from the session, so its
     * windowSize and maxBufferSize must be set before construction, and a null session fails with
     * NullPointerException when windowSize is read.
     */
    public SessionState(ProtocolSession session) {
        this.writer = null;
        this.closing = false;
        this.state = 0;
        this.streamId = 1;
        this.connectionWindow = 0;
        this.initialWindowSize = 0;
        this.headers = new Vector();
        this.buffer = new ByteBuilder();
        this.writer = session;
        this.initialWindowSize = this.writer.windowSize;
        this.connectionWindow = this.writer.maxBufferSize;
    }

    /**
     * Only the first length bytes of data are used, and a length of zero or less does nothing. A
     * frame split across calls stays in buffer until the rest arrives.
     */
    public void receive(byte[] data, int length) {
        if (length > 0) {
            if (this.buffer.count == 0) {
                // An empty buffer is filled by assign instead of append.
                this.buffer.assign(data, 0, length);
            } else {
                this.buffer.append(data, 0, length);
            }
            // Each pass takes one frame: bytes 0 to 2 of the header give the payload length and
            // byte 3 the type. For example, a payload length of 4 needs 13 buffered bytes; with
            // only 11 the method returns and waits for the next call.
            while (this.buffer.count >= 9) {
                byte[] header = this.buffer.subArray(0, 9);
                int frameLength = Base64Utils.unpackIntLe(header, 0, 3);
                // wait until the whole frame has arrived
                if (frameLength > this.buffer.count - 9) {
                    return;
                }
                byte type = header[3];
                // The deserializers get the whole frame, header included. It is removed from
                // buffer before it is handled, so a frame whose handler throws is not parsed again
                // on the next call.
                byte[] frameBytes = this.buffer.subArray(0, 9 + frameLength);
                this.buffer.delete(0, 9 + frameLength);
                this.writer.log(StringDecoder.decode(-2, "") + frameTypeName(type) + "" + type + StringDecoder.decode(-3, ""), StringDecoder.decode(429, ""));
                switch (type) {
                    // Data is accepted only on a nonzero stream in state 1 or 5; the payload goes
                    // up as event 2 and an end flag also raises event 3.
                    case 0:
                        CompressedPacket dataFrame = new CompressedPacket();
                        dataFrame.deserialize(frameBytes);
                        if (dataFrame.streamId != 0) {
                            if (this.state == 1 || this.state == 5) {
                                this.writer.dispatchEvent(2, dataFrame.payload5);
                                if (dataFrame.hasFlag()) {
                                    this.writer.dispatchEvent(3, "");
                                }
                                // Worked example with windowSize 65535 and both windows full: a
                                // 40000-byte frame leaves 25535, which is at most 32767, so an
                                // update of 40000 is sent and the window goes back to 65535. The
                                // session's remoteWindow follows the same rule. sendWindowUpdate
                                // would throw in state 2 or 6, which cannot be the state here.
                                if (dataFrame.length > 0) {
                                    int i = this.initialWindowSize;
                                    int i2 = dataFrame.length;
                                    this.initialWindowSize = i - i2;
                                    ProtocolSession session;
                                    session = this.writer;
                                    session.remoteWindow -= dataFrame.length;
                                    if (this.initialWindowSize <= this.writer.windowSize / 2) {
                                        BinaryBlob windowUpdate = new BinaryBlob();
                                        windowUpdate.length2 = this.writer.windowSize - this.initialWindowSize;
                                        windowUpdate.streamId = dataFrame.streamId;
                                        sendWindowUpdate(windowUpdate);
                                        this.initialWindowSize = this.writer.windowSize;
                                    }
                                    if (this.writer.remoteWindow <= this.writer.windowSize / 2) {
                                        // Built without setting streamId, unlike the per-stream
                                        // update above.
                                        BinaryBlob windowUpdate2 = new BinaryBlob();
                                        windowUpdate2.length2 = this.writer.windowSize - this.writer.remoteWindow;
                                        sendWindowUpdate(windowUpdate2);
                                        this.writer.remoteWindow = this.writer.windowSize;
                                    }
                                }
                                // A received end flag moves state 1 to 4 and state 5 to 6.
                                if (dataFrame.hasFlag()) {
                                    if (this.state == 1) {
                                        this.state = 4;
                                    } else if (this.state == 5) {
                                        this.state = 6;
                                    } else if (this.state == 6) {
                                        this.closing = true;
                                    }
                                }
                            } else {
                                throw new ProtocolException(1, StringDecoder.unscramble("", 99));
                            }
                        } else {
                            throw new ProtocolException(1, StringDecoder.unscramble("", 2));
                        }
                        break;
                    case 1:
                        // Headers are rejected on stream 0, in state 2 or 4, or in state 6 once
                        // closing is set. Each pair is sent up as event 0 as a two-element Vector
                        // of name then value; status bit 4 raises event 1 and the end flag raises
                        // event 3.
                        HeadersFrame headersFrame = new HeadersFrame(this);
                        headersFrame.deserialize(frameBytes);
                        if (headersFrame.streamId != 0) {
                            if (this.state != 2 && this.state != 4 && (this.state != 6 || !this.closing)) {
                                Vector headers2 = headersFrame.headers;
                                for (int i3 = 0; i3 < headers2.size(); i3++) {
                                    Vector vector = new Vector();
                                    vector.add(((NameValuePair) headers2.get(i3)).name);
                                    vector.add(((NameValuePair) headers2.get(i3)).value);
                                    this.writer.dispatchEvent(0, vector);
                                }
                                if ((headersFrame.status & 4) == 4) {
                                    this.writer.dispatchEvent(1, "");
                                }
                                if (headersFrame.hasFlag()) {
                                    this.writer.dispatchEvent(3, "");
                                }
                                // The opening change comes first (0 to 1, 3 to 5), then the end
                                // flag applies, so a headers frame with the end flag in state 0
                                // ends in state 4.
                                if (this.state == 0) {
                                    this.state = 1;
                                } else if (this.state == 3) {
                                    this.state = 5;
                                }
                                if (headersFrame.hasFlag()) {
                                    if (this.state == 1) {
                                        this.state = 4;
                                    } else if (this.state == 5) {
                                        this.state = 6;
                                    } else if (this.state == 6) {
                                        this.closing = true;
                                    }
                                }
                            } else {
                                throw new ProtocolException(1, Codec.appendDecodedIntString(4, "", new StringBuilder().append(StringDecoder.decode(3, "")).append(stateName(this.state))));
                            }
                        } else {
                            throw new ProtocolException(1, StringDecoder.decode(-8, ""));
                        }
                        break;
                    case 2:
                        // Only the stream id is checked; this frame changes no state.
                        SerializedBlock priorityFrame = new SerializedBlock();
                        priorityFrame.deserialize(frameBytes);
                        if (priorityFrame.streamId == 0) {
                            throw new ProtocolException(1, StringDecoder.decode(62, ""));
                        }
                        break;
                    case 3:
                        // Reset is rejected on stream 0, in state 0, or once closing is set in
                        // state 6. States 1 to 5 go to 6, and in state 6 closing is set.
                        DataBlockCodec resetFrame = new DataBlockCodec();
                        resetFrame.deserialize(frameBytes);
                        if (resetFrame.streamId != 0) {
                            if (this.state != 0 && (this.state != 6 || !this.closing)) {
                                if (this.state == 2 || this.state == 3 || this.state == 5 || this.state == 4 || this.state == 1) {
                                    this.state = 6;
                                } else if (this.state == 6) {
                                    this.closing = true;
                                }
                                // A nonzero code throws with 162 only after the state change, so
                                // the stream stays in state 6 even when this throws.
                                if (resetFrame.flags2 != 0) {
                                    throw new ProtocolException(162, StringDecoder.unscramble("", 2065) + settingName(resetFrame.flags2) + StringDecoder.unscramble("", -94) + errorName(resetFrame.flags2) + "");
                                }
                            } else {
                                throw new ProtocolException(1, Codec.appendDecodedStringInt("", 4, new StringBuilder().append(StringDecoder.unscramble("", 9)).append(stateName(this.state))));
                            }
                        } else {
                            throw new ProtocolException(1, StringDecoder.unscramble("", 22));
                        }
                        break;
                    case 4:
                        // Accepted in state 1 or 5, or in state 6 before closing is set; states 0,
                        // 2, 3 and 4 are rejected.
                        TaggedMessage settingsFrame = new TaggedMessage();
                        settingsFrame.deserialize(frameBytes);
                        if (this.state != 0 && this.state != 2 && this.state != 3 && this.state != 4 && (this.state != 6 || !this.closing)) {
                            // Status bit 1 marks an acknowledgement: an empty one is accepted and
                            // the loop moves to the next frame, while one with a body throws with
                            // code 6.
                            boolean isMask = (settingsFrame.status & 1) == 1;
                            if (isMask) {
                                if (settingsFrame.length == 0) {
                                    continue;
                                } else {
                                    throw new ProtocolException(6, Codec.appendDecodedIntString(6, "", new StringBuilder().append(StringDecoder.decode(16, "")).append(settingsFrame.length)));
                                }
                            } else {
                                // A value of -1 means the setting was absent; each present value
                                // is copied onto the session and logged. The sixth goes through
                                // setMaxBuffer instead of a field.
                                if (settingsFrame.firstValue != -1) {
                                    this.writer.headerTableSize = settingsFrame.firstValue;
                                    this.writer.log(StringDecoder.decode(1071, "") + settingsFrame.firstValue + "", StringDecoder.decode(3, ""));
                                }
                                if (settingsFrame.secondValue != -1) {
                                    this.writer.initialWindowSize = settingsFrame.secondValue;
                                    this.writer.log(StringDecoder.decode(38, "") + settingsFrame.secondValue + "", StringDecoder.decode(81, ""));
                                }
                                if (settingsFrame.thirdValue != -1) {
                                    this.writer.maxConcurrentStreams = settingsFrame.thirdValue;
                                    this.writer.log(StringDecoder.decode(3, "") + settingsFrame.thirdValue + "", StringDecoder.decode(124, ""));
                                }
                                if (settingsFrame.fourthValue != -1) {
                                    this.writer.maxBufferSize = settingsFrame.fourthValue;
                                    this.writer.log(StringDecoder.decode(66, "") + settingsFrame.fourthValue + "", StringDecoder.decode(49, ""));
                                }
                                if (settingsFrame.fifthValue != -1) {
                                    this.writer.maxFrameSize = settingsFrame.fifthValue;
                                    this.writer.log(StringDecoder.decode(1521, "") + settingsFrame.fifthValue + "", StringDecoder.decode(-42, ""));
                                }
                                if (settingsFrame.sixthValue != -1) {
                                    this.writer.setMaxBuffer(settingsFrame.sixthValue);
                                    this.writer.log(StringDecoder.decode(71, "") + settingsFrame.sixthValue + "", StringDecoder.decode(42, ""));
                                }
                                // After the values are applied, an empty acknowledgement with
                                // status bit 1 is sent back.
                                SecurePacket settingsAck = new TaggedMessage();
                                settingsAck.status |= 1;
                                writeFrame(settingsAck);
                            }
                        } else {
                            throw new ProtocolException(1, Codec.appendDecodedIntString(55, "", new StringBuilder().append(StringDecoder.decode(-5, "")).append(stateName(this.state))));
                        }
                        break;
                    case 5:
                        // Push promise, ping, goaway, window update and continuation frames are
                        // each passed to a helper method below that checks and applies them.
                        SectionData pushPromise = new SectionData(this);
                        pushPromise.deserialize(frameBytes);
                        handlePushPromise(pushPromise);
                        break;
                    case 6:
                        PayloadCodec ping = new PayloadCodec();
                        ping.deserialize(frameBytes);
                        handlePing(ping);
                        break;
                    case 7:
                        PacketMessage packetMessage = new PacketMessage();
                        packetMessage.deserialize(frameBytes);
                        handleGoAway(packetMessage);
                        break;
                    case 8:
                        BinaryBlob windowUpdate3 = new BinaryBlob();
                        windowUpdate3.deserialize(frameBytes);
                        handleWindowUpdate(windowUpdate3);
                        break;
                    case 9:
                        CipherOutputStream continuationFrame = new CipherOutputStream(this);
                        continuationFrame.deserialize(frameBytes);
                        handleContinuation(continuationFrame);
                        break;
                    // Unknown types are dropped without notice; their bytes have already left
                    // buffer.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * vector holds alternating names and values, so an odd size throws. Sending is refused in
     * states 3, 5 and 6.
     */
    public void sendHeaders(Vector vector, boolean finished) {
        if (vector.size() % 2 == 0) {
            if (this.state == 3 || this.state == 5 || this.state == 6) {
                throw new ProtocolException(1, StringDecoder.decode(31, "") + stateName(this.state) + StringDecoder.decode(3, ""));
            }
            for (int i = 0; i < vector.size(); i += 2) {
                String name = (String) vector.get(i);
                String value = (String) vector.get(i + 1);
                boolean skip = false;
                for (int i2 = 0; i2 < HeadersFrame.encodedNames.length; i2++) {
                    // Names listed in HeadersFrame.encodedNames are dropped, and so is one other
                    // decoded name unless its value matches a decoded constant; the AND binds
                    // tighter than the OR.
                    if (name.equalsIgnoreCase(HeadersFrame.encodedNames[i2]) || name.equalsIgnoreCase(StringDecoder.decode(54, "")) && !value.equalsIgnoreCase(StringDecoder.decode(4, ""))) {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    // Kept pairs are added to headers, which keeps entries from earlier calls;
                    // nothing shown removes them.
                    this.headers.add(new NameValuePair((String) vector.get(i), (String) vector.get(i + 1)));
                }
            }
            // The frame gets Huffman coding and status bit 4, plus bit 1 (the end flag) when
            // finished is true.
            HeadersFrame headersFrame = new HeadersFrame(this);
            headersFrame.huffman = true;
            headersFrame.status |= 4;
            if (finished) {
                headersFrame.status |= 1;
            }
            headersFrame.streamId = this.streamId;
            writeFrame(headersFrame);
            this.writer.log(StringDecoder.decode(91, ""), StringDecoder.decode(6, ""));
            // Each header is written out as lowercase name, separator and value only when the
            // transport's logLevel is at least 1.
            if (this.writer.transport.logLevel >= 1) {
                for (int i3 = 0; i3 < this.headers.size(); i3++) {
                    this.writer.writePacket(((NameValuePair) this.headers.get(i3)).name.toLowerCase() + StringDecoder.decode(935, "") + ((NameValuePair) this.headers.get(i3)).value, StringDecoder.decode(4, ""));
                }
            }
            // Sending opens the stream (0 to 1, 2 to 4); an end flag then moves 1 to 5 and 4 to 6,
            // so a finished send from state 0 ends in state 5.
            if (this.state == 0) {
                this.state = 1;
            } else if (this.state == 2) {
                this.state = 4;
            }
            if (headersFrame.hasFlag()) {
                if (this.state == 1) {
                    this.state = 5;
                } else if (this.state == 4) {
                    this.state = 6;
                }
            }
        } else {
            throw new ProtocolException(1, StringDecoder.decode(64, "") + vector.size() + StringDecoder.decode(32, ""));
        }
    }

    /**
     * The current time in milliseconds is formatted as text and sent as the ping payload.
     */
    public void sendPing() {
        TextBuffer textBuffer = new TextBuffer();
        PayloadCodec ping = new PayloadCodec();
        textBuffer.appendFormat(StringDecoder.decode(-68, ""), new Object[]{Long.valueOf(System.currentTimeMillis())});
        // When the text is longer than 8 characters, its last 8 are cut off, keeping length minus
        // 8; a 13-character string keeps 5.
        if (textBuffer.length() > 8) {
            textBuffer.setLength(textBuffer.length() - 8);
        }
        ping.status = 0;
        ping.payload3 = textBuffer.getBytes();
        writeFrame(ping);
    }

    /**
     * Every outgoing frame passes here: it is serialized, written through the session, then its
     * type is logged by name and number.
     */
    public void writeFrame(SecurePacket frame) {
        this.writer.write(frame.serialize());
        this.writer.log(StringDecoder.unscramble("", -84) + frameTypeName(frame.type) + "" + frame.type + StringDecoder.unscramble("", 158), StringDecoder.unscramble("", 57));
    }

    /**
     * Refuses in state 2 or 6, for receive's automatic updates and for any other caller.
     */
    public void sendWindowUpdate(BinaryBlob windowUpdate) {
        if (this.state == 2 || this.state == 6) {
            throw new ProtocolException(1, StringDecoder.unscramble("", 3) + stateName(this.state) + StringDecoder.unscramble("", 371));
        }
        writeFrame(windowUpdate);
    }

    /**
     * Label for state numbers in logs and error messages; any number outside 0 to 6 gets the
     * default label.
     */
    public final String stateName(int i) {
        switch (i) {
            case 0:
                return StringDecoder.decode(11, "");
            case 1:
                return StringDecoder.decode(72, "");
            case 2:
                return StringDecoder.decode(4, "");
            case 3:
                return StringDecoder.decode(35, "");
            case 4:
                return StringDecoder.decode(6, "");
            case 5:
                return StringDecoder.decode(6, "");
            case 6:
                return StringDecoder.decode(-78, "");
            default:
                return StringDecoder.decode(3, "");
        }
    }

    /**
     * Codes 1 to 13 have fixed labels; any other code is shown as hex followed by a suffix.
     */
    public final String errorName(int i) {
        switch (i) {
            case 1:
                return StringDecoder.decode(-81, "");
            case 2:
                return StringDecoder.decode(124, "");
            case 3:
                return StringDecoder.decode(-82, "");
            case 4:
                return StringDecoder.decode(10, "");
            case 5:
                return StringDecoder.decode(1519, "");
            case 6:
                return StringDecoder.decode(101, "");
            case 7:
                return StringDecoder.decode(1357, "");
            case 8:
                return StringDecoder.decode(115, "");
            case 9:
                return StringDecoder.decode(3, "");
            case 10:
                return StringDecoder.decode(6, "");
            case 11:
                return StringDecoder.decode(4, "");
            case 12:
                return StringDecoder.decode(55, "");
            case 13:
                return StringDecoder.decode(66, "");
            default:
                StringBuilder sb = new StringBuilder();
                sb.append(Base64Utils.toHexInt(i));
                sb.append(StringDecoder.decode(55, ""));
                return sb.toString();
        }
    }

    /**
     * Used for reset codes and goaway codes without debug data; codes outside 1 to 13 share one
     * default label.
     */
    public final String settingName(int i) {
        switch (i) {
            case 1:
                return StringDecoder.decode(49, "");
            case 2:
                return StringDecoder.decode(2255, "");
            case 3:
                return StringDecoder.decode(1419, "");
            case 4:
                return StringDecoder.decode(-24, "");
            case 5:
                return StringDecoder.decode(101, "");
            case 6:
                return StringDecoder.decode(-34, "");
            case 7:
                return StringDecoder.decode(102, "");
            case 8:
                return StringDecoder.decode(1121, "");
            case 9:
                return StringDecoder.decode(893, "");
            case 10:
                return StringDecoder.decode(6, "");
            case 11:
                return StringDecoder.decode(5, "");
            case 12:
                return StringDecoder.decode(2773, "");
            case 13:
                return StringDecoder.decode(663, "");
            default:
                return StringDecoder.decode(4, "");
        }
    }

    /**
     * Labels for frame types 0 to 9, with a shared label for anything else.
     */
    public final String frameTypeName(int i) {
        switch (i) {
            case 0:
                return StringDecoder.unscramble("", 169);
            case 1:
                return StringDecoder.unscramble("", 4);
            case 2:
                return StringDecoder.unscramble("", -107);
            case 3:
                return StringDecoder.unscramble("", 5);
            case 4:
                return StringDecoder.unscramble("", -21);
            case 5:
                return StringDecoder.unscramble("", 67);
            case 6:
                return StringDecoder.unscramble("", 1023);
            case 7:
                return StringDecoder.unscramble("", 3111);
            case 8:
                return StringDecoder.unscramble("", 115);
            case 9:
                return StringDecoder.unscramble("", 61);
            default:
                return StringDecoder.unscramble("", 6);
        }
    }

    /**
     * Refused while the session's initialWindowSize is 0, on stream 0, or in any state other than
     * 0, 1 and 5; from state 0 it moves to 3. Its pairs go up as event 0 and status bit 4 raises
     * event 1, as for headers, but no end flag is acted on here.
     */
    public final void handlePushPromise(SectionData pushPromise) {
        if (this.writer.initialWindowSize == 0) {
            throw new ProtocolException(1, StringDecoder.unscramble("", 6));
        }
        if (pushPromise.streamId == 0) {
            throw new ProtocolException(1, StringDecoder.unscramble("", 265));
        }
        if (this.state != 1 && this.state != 5 && this.state != 0) {
            throw new ProtocolException(1, Codec.appendDecodedStringInt("", 265, new StringBuilder().append(StringDecoder.unscramble("", -43)).append(stateName(this.state))));
        }
        if (this.state == 0) {
            this.state = 3;
        }
        Vector vector = pushPromise.items;
        for (int i = 0; i < vector.size(); i++) {
            Vector vector2 = new Vector();
            vector2.add(((NameValuePair) vector.get(i)).name);
            vector2.add(((NameValuePair) vector.get(i)).value);
            this.writer.dispatchEvent(0, vector2);
        }
        if ((pushPromise.status & 4) == 4) {
            this.writer.dispatchEvent(1, "");
        }
    }

    /**
     * Ping must be on stream 0 and is refused in states 2, 3 and 4 or once closing is set in state
     * 6. The body must be exactly 8 bytes or it throws with code 6. A ping without the ack bit is
     * answered with an ack carrying the same payload; acks are ignored.
     */
    public final void handlePing(PayloadCodec ping) {
        if (ping.streamId != 0) {
            throw new ProtocolException(1, StringDecoder.decode(1225, ""));
        } else if (this.state == 2 || this.state == 3 || this.state == 4 || (this.state == 6 && this.closing)) {
            throw new ProtocolException(1, StringDecoder.decode(50, "") + stateName(this.state) + StringDecoder.decode(1829, ""));
        } else if (ping.length == 8) {
            if ((ping.status & 1) != 1) {
                PayloadCodec pingAck = new PayloadCodec();
                pingAck.status |= 1;
                pingAck.payload3 = ping.payload3;
                writeFrame(pingAck);
            }
        } else {
            throw new ProtocolException(6, new StringBuilder().append(StringDecoder.decode(185, "")).append(ping.length).append(StringDecoder.decode(-82, "")).append(8).append("").toString());
        }
    }

    /**
     * Goaway must be on stream 0 and is ignored unless lastStreamId equals this streamId; only
     * then are states 0, 2, 3, 4 and closed-6 rejected.
     */
    public final void handleGoAway(PacketMessage goAway) {
        if (goAway.streamId != 0) {
            throw new ProtocolException(1, StringDecoder.unscramble("", 4));
        }
        if (goAway.lastStreamId != this.streamId) {
            return;
        }
        if (this.state == 0 || this.state == 2 || this.state == 3 || this.state == 4 || (this.state == 6 && this.closing)) {
            throw new ProtocolException(1, Codec.appendDecodedStringInt("", -52, new StringBuilder().append(StringDecoder.unscramble("", 1073)).append(stateName(this.state))));
        }
        // A nonzero code is reported, with debugData as text when present and settingName of the
        // code otherwise; the state does not change.
        if (goAway.errorCode != 0) {
            String message;
            if (goAway.debugData == null) {
                message = settingName(goAway.errorCode);
            } else {
                message = Base64Utils.bytesToString(goAway.debugData);
            }
            this.writer.writePacket(StringDecoder.unscramble("", 50) + errorName(goAway.errorCode) + "" + message + "", StringDecoder.unscramble("", 88));
        }
    }

    /**
     * Refused in state 0 or once closing is set in state 6; the body must be exactly 4 bytes (code
     * 6) and the increment nonzero. An update for this streamId raises connectionWindow, so 1000
     * on stream 1 adds 1000; stream 0 raises the session's localWindow, and any other stream is
     * ignored.
     */
    public final void handleWindowUpdate(BinaryBlob windowUpdate) {
        if (this.state == 0 || (this.state == 6 && this.closing)) {
            throw new ProtocolException(1, Codec.appendDecodedIntString(95, "", new StringBuilder().append(StringDecoder.decode(27, "")).append(stateName(this.state))));
        } else if (windowUpdate.length != 4) {
            throw new ProtocolException(6, Codec.appendDecodedIntString(2, "", new StringBuilder().append(StringDecoder.decode(-64, "")).append(windowUpdate.length).append(StringDecoder.decode(95, "")).append(4)));
        } else if (windowUpdate.length2 == 0) {
            throw new ProtocolException(1, StringDecoder.decode(87, ""));
        } else if (windowUpdate.streamId == this.streamId) {
            this.connectionWindow += windowUpdate.length2;
        } else if (windowUpdate.streamId == 0) {
            ProtocolSession session = this.writer;
            session.localWindow += windowUpdate.length2;
        }
    }

    /**
     * Continuation needs a nonzero stream and is refused in states 0, 2, 3 and 4 or once closing
     * is set in state 6; its pairs go up as event 0 and status bit 4 raises event 1, with no state
     * change.
     */
    public final void handleContinuation(CipherOutputStream continuationFrame) {
        if (continuationFrame.streamId == 0) {
            throw new ProtocolException(1, StringDecoder.decode(4, ""));
        }
        if (this.state == 0 || this.state == 2 || this.state == 3 || this.state == 4 || (this.state == 6 && this.closing)) {
            throw new ProtocolException(1, StringDecoder.decode(-64, "") + stateName(this.state) + StringDecoder.decode(999, ""));
        }
        Vector vector = continuationFrame.chunks;
        for (int i = 0; i < vector.size(); i++) {
            Vector vector2 = new Vector();
            vector2.add(((NameValuePair) vector.get(i)).name);
            vector2.add(((NameValuePair) vector.get(i)).value);
            this.writer.dispatchEvent(0, vector2);
        }
        if ((continuationFrame.status & 4) == 4) {
            this.writer.dispatchEvent(1, "");
        }
    }
}

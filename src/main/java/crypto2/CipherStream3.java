/*
 * Encrypts a payload into a five-part, dot-separated record and decrypts such records, choosing
 * how the content key is produced from the algorithm type held in context.core. Setters and
 * handleProperty fill the fields and the shared ContextSet. process() validates what the chosen
 * mode needs, then runs openStreams, writeOutput, writeTrailer and closeStreams. processStream()
 * reads the whole record as text, then runScript parses the header and the four other parts into
 * context, and verifyAndDecrypt recovers the key and writes the decoded bytes. Every run must open
 * streams before use and close them afterwards; closing copies any in-memory output into
 * resultBuffer.
 */
package crypto2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.StringDecoder;
import crypto.DataSource;

public class CipherStream3 extends Defaults {

    /**
     * Shared record for a run: core holds header values, and slotB to slotE hold the four parts
     * that follow the header in the output.
     */
    public ContextSet context = new ContextSet();
    public TextBuffer inputBuffer = new TextBuffer();
    public TextBuffer resultBuffer = new TextBuffer();
    public TextBuffer inputFileBuffer = new TextBuffer();
    public TextBuffer outputFileBuffer = new TextBuffer();
    /**
     * Raw key material that Utils.prepareKey turns into a key for the direct, key-wrap and
     * simpleMode paths; process() requires it non-empty for those paths.
     */
    public Accumulator dataBuffer = new Accumulator();
    /**
     * Holds the password text for the isPbes2 path; process() rejects an empty one before any
     * stream is opened.
     */
    public TextBuffer tagBuffer = new TextBuffer();
    /**
     * When false, openStreams refuses to write to an output file that already exists.
     */
    public boolean overwrite;
    /**
     * Key source that the isRsa and isEcdhEs paths need; process() throws 110 when it is null for
     * those modes.
     */
    public DataSource key = null;
    /**
     * Header entries collected by runScript; writeOutput copies them into core.items before
     * encrypting.
     */
    public Vector params = new Vector();
    /**
     * Copy of the algorithm chosen by setAlgorithm; verifyAndDecrypt compares it with the parsed
     * header type when strictCheck is set.
     */
    public int mode;
    /**
     * Copy of the value given to setPadding; strictCheck compares it with the parsed core.kind.
     */
    public int padding;
    public boolean closeInput = false;
    public boolean closeOutput = false;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public StatusListener listener = null;
    /**
     * Decides whether a caller-supplied input stream is closed by closeStreams; streams this class
     * creates itself are always closed.
     */
    public boolean ownInput;
    public boolean ownOutput;
    /**
     * Passed with dataBuffer to Utils.prepareKey on every path that derives a key from dataBuffer.
     */
    public int counter;
    /**
     * writeTrailer only runs when this is 0; runScript sets it to 0 for a five-part record and to
     * 1 for any other non-empty text.
     */
    public int stage;
    /**
     * Number of random salt bytes for the isPbes2 path; the constructor defaults it to 16.
     */
    public int saltLength;
    /**
     * Iteration count for password derivation, defaulting to 1000; verifyAndDecrypt overwrites it
     * with the count read from the header.
     */
    public int iterations;
    public boolean strictCheck;
    /**
     * When set, process() only needs dataBuffer and writeOutput uses the prepared key as the
     * content key with no wrapped key.
     */
    public boolean simpleMode;

    /**
     * Mode 0 turns gzip off; mode 1 and mode 2 turn it on with encodingId 0 or 2 and a matching
     * response header; any other mode throws 104. digestEnabled is cleared in all three accepted
     * cases. Callers pass context.core.type, so this only succeeds for types 0 to 2.
     */
    public static void setMode(TransferSession transfer, int mode) {
        if (mode == 0) {
            transfer.gzipEnabled = false;
        } else if (mode == 1) {
            transfer.gzipEnabled = true;
            transfer.encodingId = 0;
            transfer.setResponseHeader(StringDecoder.decode("", 513));
        } else {
            if (mode != 2) {
                throw new ProtocolException(104, StringDecoder.decode("", 54));
            }
            transfer.gzipEnabled = true;
            transfer.encodingId = 2;
            transfer.setResponseHeader(StringDecoder.decode("", -27));
        }
        transfer.digestEnabled = false;
    }

    // Builds the length-prefixed key agreement inputs and writes the derived key into out.
    public static void encryptPayload(BufferState first, BufferState second, ContextSet context, TextBuffer out) {
        // l is the key length in bytes: type 7 takes it from core, types 8, 9 and 10 give 16, 24
        // and 32, and other types leave it 0. For example type 9 sets l to 24, so the bit length
        // written below is 192.
        int l = 0;
        TextBuffer label = new TextBuffer();
        int type = context.core.type;
        if (type == 7) {
            l = context.core.getLength();
            label.set(context.core.getKindLabel());
        } else {
            if (type == 8) {
                l = 16;
            } else if (type == 9) {
                l = 24;
            } else if (type == 10) {
                l = 32;
            }
            label.set(context.core.getType());
        }

        Accumulator algorithmInfo = new Accumulator();
        byte[] encodedLength = new byte[4];
        // Each field is a 4-byte big-endian length followed by its bytes; a 7-byte label gives the
        // prefix 00 00 00 07.
        writeInt(label.length(), encodedLength, 0);
        algorithmInfo.append(encodedLength);
        algorithmInfo.appendLength(label.toBytes(), label.length());
        // The two length-prefixed party fields come from core.payload and core.trailer2, which
        // runScript or handleProperty fill.
        byte[] k1 = context.core.payload.toBytes();
        byte[] k2 = context.core.trailer2.toBytes();
        Accumulator firstInfo = new Accumulator();
        encodedLength = new byte[4];
        writeInt(k1.length, encodedLength, 0);
        firstInfo.append(encodedLength);
        firstInfo.append(k1);
        Accumulator secondInfo = new Accumulator();
        writeInt(k2.length, encodedLength, 0);
        secondInfo.append(encodedLength);
        secondInfo.append(k2);
        byte[] keyLengthBits = new byte[4];
        // Length in bits, so 16 bytes becomes 128, written as 00 00 00 80.
        writeInt(l * 8, keyLengthBits, 0);
        // The session gets the four prefixed parts, an empty fifth part, variant 13 and the two
        // keys; transformData fills resultBuf, and only its first l bytes go into out.
        CipherSession agreement = new CipherSession(null, new Object());
        agreement.partBufA.setBytes(algorithmInfo.toBytes());
        agreement.partBufB.setBytes(firstInfo.toBytes());
        agreement.partBufC.setBytes(secondInfo.toBytes());
        agreement.partBufD.setBytes(keyLengthBits);
        agreement.partBufE.setBytes((byte[]) null);
        agreement.variant = 13;
        agreement.primaryInput = first;
        agreement.tertiaryInput = second;
        agreement.transformData();
        out.setBytesUpTo(agreement.resultBuf.toBytes(), l);
    }

    /**
     * Any load failure becomes error 110 without the cause. With flag false, a key whose
     * isNotClosed() is true is also rejected; writeOutput passes true and verifyAndDecrypt passes
     * false.
     */
    public static BufferState loadKeyData(DataSource source, boolean flag) {
        BufferState channel;
        try {
            channel = Utils.loadKey(source);
        } catch (ProtocolException e) {
            throw new ProtocolException(110, StringDecoder.decodeAt(-11, ""));
        }
        if (!flag && channel.isNotClosed()) {
            throw new ProtocolException(110, StringDecoder.decodeAt(3, ""));
        }
        return channel;
    }

    /**
     * Types 3 and 11 need 128 bits, types 4 and 12 need 192, and every other type needs 256. The
     * key must be exactly l/8 bytes, so a 32-byte key for type 12 throws 106, as does a null key.
     */
    public static void checkKeyLength(byte[] keyBytes, ContextSet context) {
        int l;
        int t = context.core.type;
        if (t != 3 && t != 11) {
            if (t != 4 && t != 12) {
                l = 256;
            } else {
                l = 192;
            }
        } else {
            l = 128;
        }
        if (keyBytes != null && keyBytes.length == l / 8) {
            return;
        }
        throw new ProtocolException(106, StringDecoder.decode("", 42));
    }

    /**
     * The salt input c is the normalized type name, one zero byte, then the iv bytes. Types 14 and
     * 15 derive 16 or 24 bytes, and any other type derives 32. writeOutput and verifyAndDecrypt
     * both call this, so the same password, salt and count give the same wrapping key. A
     * FormatException becomes error 114.
     */
    public static void encryptWithPassword(String password, byte[] iv, int repeats, ContextSet context, TextBuffer out) {
        TextBuffer c = new TextBuffer();
        c.appendString(Base64Utils.normalize(context.core.getType()));
        byte b = 0;
        c.appendByte(b);
        c.appendBytes(iv, iv.length);
        String algorithm;
        int keyLength;
        if (context.core.type == 14) {
            algorithm = StringDecoder.decodeAt(9, "");
            keyLength = 128;
        } else if (context.core.type == 15) {
            algorithm = StringDecoder.decodeAt(429, "");
            keyLength = 192;
        } else {
            algorithm = StringDecoder.decodeAt(1677, "");
            keyLength = 256;
        }
        try {
            byte[] keyBytes = CryptoUtil.deriveKey(repeats, algorithm, password, c.toBytes(), keyLength / 8);
            out.setBytes(keyBytes);
        } catch (FormatException fmtEx) {
            throw new ProtocolException(fmtEx, 114, StringDecoder.decodeAt(188, ""));
        }
    }

    /**
     * Writes i as four big-endian bytes from off, so 258 becomes 00 00 01 02; the buffer must have
     * four bytes free from off.
     */
    public static void writeInt(int i, byte[] buffer, int off) {
        buffer[off] = (byte) (i >>> 0x18 & 0xFF);
        buffer[off + 1] = (byte) (i >>> 0x10 & 0xFF);
        buffer[off + 2] = (byte) (i >>> 8 & 0xFF);
        buffer[off + 3] = (byte) (i & 0xFF);
    }

    /**
     * owner is kept as the listener only when it implements StatusListener. Every buffer and flag
     * is reset here, and the defaults are set: caller streams are owned, the salt is 16 bytes and
     * the count is 1000.
     */
    public CipherStream3(Object owner, Object controller) {
        super(controller);
        if (owner instanceof StatusListener) {
            this.listener = (StatusListener) owner;
        }
        this.context.core.reset();
        this.context.slotB.clear();
        this.context.slotC.clear();
        this.context.slotD.clear();
        this.context.slotE.clear();
        this.inputBuffer.clear();
        this.resultBuffer.clear();
        this.inputFileBuffer.clear();
        this.outputFileBuffer.clear();
        this.dataBuffer.reset();
        this.tagBuffer.clear();
        this.params.clear();
        this.overwrite = false;
        this.closeInput = false;
        this.closeOutput = false;
        this.key = null;
        this.padding = 0;
        this.mode = 0;
        this.ownInput = true;
        this.ownOutput = true;
        this.stage = 0;
        this.counter = 0;
        this.saltLength = 16;
        this.iterations = 1000;
        this.strictCheck = false;
        this.simpleMode = false;
    }

    /**
     * Used as the input only when no input stream is set and no input file name is given.
     */
    public void writeInput(byte[] bytes) {
        this.inputBuffer.setBytes(bytes);
    }

    /**
     * Filled only when closeStreams closed an in-memory output stream that this class created.
     */
    public String getResult() {
        return this.resultBuffer.text();
    }

    public void setPassword(String password) {
        this.context.core.keyBuf.set(password);
    }

    /**
     * Format 0 clears core.format, format 1 sets a fixed value, and anything else throws 102.
     */
    public void setFormat(int format) {
        String s;
        if (format == 0) {
            s = "";
        } else if (format == 1) {
            s = StringDecoder.decodeAt(51, "");
        } else {
            throw new ProtocolException(102, StringDecoder.decodeAt(110, ""));
        }
        this.context.core.format.set(s);
    }

    /**
     * Sets both the field and core.kind, so strictCheck can later compare the configured value
     * with the one parsed from a header.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        this.context.core.kind = padding;
    }

    /**
     * Sets both mode and core.type; core.type then selects the branch in writeOutput,
     * checkKeyLength and encryptWithPassword.
     */
    public void setAlgorithm(int algorithm) {
        this.mode = algorithm;
        this.context.core.type = algorithm;
    }

    /**
     * Appends rather than replaces; nothing in this class clears dataBuffer after construction.
     */
    public void writeData(byte[] bytes) {
        this.dataBuffer.writeBytes(bytes);
    }

    /**
     * All checks run before openStreams, so a rejected configuration never opens or creates a
     * file. simpleMode skips the per-mode checks and needs only dataBuffer.
     */
    public void process() {
        if (this.simpleMode) {
            if (this.dataBuffer.size() <= 0) {
                throw new ProtocolException(109, StringDecoder.decodeAt(1581, ""));
            }
        } else if ((this.context.core.isRsa() || this.context.core.isEcdhEs()) && this.key == null) {
            throw new ProtocolException(110, StringDecoder.decodeAt(2, ""));
        } else if ((this.context.core.isDirect()
                || this.context.core.isAesGcmKeyWrap()
                || this.context.core.isAesKeyWrap()) && this.dataBuffer.size() <= 0) {
            throw new ProtocolException(109, StringDecoder.decodeAt(55, ""));
        } else if (this.context.core.isPbes2() && this.tagBuffer.length() <= 0) {
            throw new ProtocolException(108, StringDecoder.decodeAt(3, ""));
        }

        openStreams();
        try {
            // The header and slots must be filled by writeOutput before writeTrailer serializes
            // them.
            writeOutput(this.context);
            writeTrailer(this.context);
            // slotC is cleared after each run so its value does not carry into the next record.
            this.context.slotC.clear();
        } finally {
            // Streams are closed even when encryption throws, and in-memory output still reaches
            // resultBuffer.
            closeStreams();
        }
    }

    /**
     * The whole input is read as text before parsing; runScript must fill context before
     * verifyAndDecrypt reads it.
     */
    public void processStream() {
        openStreams();
        try {
            TextBuffer b = new TextBuffer();
            StringDecoder.readStreamInto(this.inputStream, b);
            String script = b.text();
            runScript(script, this.context);
            verifyAndDecrypt(this.context);
        } finally {
            closeStreams();
        }
    }

    @Override
    public String handleProperty(ContentDisposition param) throws ProtocolException {
        if (param.nameEquals(StringDecoder.decodeAt(2501, ""))) {
            if (param.bare) {
                return "" + this.stage;
            }
            this.stage = param.getInt();
        } else if (param.nameEquals(StringDecoder.decodeAt(-66, ""))) {
            if (param.bare) {
                return "" + this.iterations;
            }
            this.iterations = param.getInt();
        } else if (param.nameEquals(StringDecoder.decodeAt(125, ""))) {
            if (param.bare) {
                return "" + this.saltLength;
            }
            this.saltLength = param.getInt();
        } else if (param.nameEquals(StringDecoder.decodeAt(837, ""))) {
            if (param.bare) {
                return "" + this.ownInput;
            }
            this.ownInput = param.getBoolean();
        } else if (param.nameEquals(StringDecoder.decodeAt(6, ""))) {
            if (param.bare) {
                return "" + this.ownOutput;
            }
            this.ownOutput = param.getBoolean();
        } else if (param.nameEquals(StringDecoder.decodeAt(165, ""))) {
            // Bare form returns "1" when the media type is non-empty and contains the marker, and
            // "0" when it is empty; a non-empty media type without the marker throws 102.
            if (param.bare) {
                String s = "";
                String t = this.context.core.getMediaType();
                TextBuffer b = new TextBuffer();
                b.set(t);
                boolean hasParam = false;
                if (b.length() > 0) {
                    if (!b.contains(StringDecoder.decodeAt(5, ""))) {
                        throw new ProtocolException(102, StringDecoder.decodeAt(4, ""));
                    }
                    hasParam = true;
                }
                s += (hasParam ? 1 : 0);
                return s;
            }
            setFormat(param.getInt());
        } else if (param.nameEquals(StringDecoder.decodeAt(41, ""))) {
            if (param.bare) {
                return this.context.core.payload.text();
            } else {
                MessageRecord.copyValue(param.value, this.context.core.payload);
            }
        } else if (param.nameEquals(StringDecoder.decodeAt(4, ""))) {
            if (param.bare) {
                return this.context.core.trailer2.text();
            } else {
                MessageRecord.copyValue(param.value, this.context.core.trailer2);
            }
        } else if (param.nameEquals(StringDecoder.decodeAt(-76, ""))) {
            if (param.bare) {
                String s = "";
                return s + this.strictCheck;
            }
            this.strictCheck = param.getBoolean();
        } else if (param.nameEquals(StringDecoder.decodeAt(6, ""))) {
            if (param.bare) {
                String s = "";
                return s + this.counter;
            }
            this.counter = param.getInt();
        } else if (param.nameEquals(StringDecoder.decodeAt(5, "")) && param.bare) {
            String s = "";
            return s + this.context.core.toString();
        } else {
            return super.handleProperty(param);
        }
        return "";
    }

    @Override
    public void onError(int current, String message) {
        StatusListener l = this.listener;
        if (l != null) {
            l.onProgress(current, message);
        }
    }

    /**
     * The existing-file check applies only when no output stream was supplied, a file name is set
     * and overwrite is false.
     */
    public final void openStreams() {
        if (this.outputStream == null
                && this.outputFileBuffer.length() > 0
                && !this.overwrite
                && StringDecoder.fileExists(this.outputFileBuffer.text())) {
            throw new ProtocolException(107, StringDecoder.decodeAt(665, ""));
        }

        this.closeOutput = false;
        this.closeInput = false;

        if (this.inputStream == null) {
            // A stream created here is always closed by closeStreams; it reads the named file, or
            // else the bytes in inputBuffer.
            this.closeInput = true;
            if (this.inputFileBuffer.length() > 0) {
                try {
                    this.inputStream = new FileInputStream(this.inputFileBuffer.text());
                } catch (FileNotFoundException e) {
                    throw new ProtocolException(305, StringDecoder.decodeAt(819, "") + ProtocolException.describe(e));
                }
            } else {
                this.inputStream = new ByteArrayInputStream(this.inputBuffer.toBytes());
            }
        } else {
            // A stream the caller supplied is closed only if ownInput is true.
            this.closeInput = this.ownInput;
        }

        if (this.outputStream == null) {
            this.closeOutput = true;
            if (this.outputFileBuffer.length() > 0) {
                try {
                    this.outputStream = new FileOutputStream(this.outputFileBuffer.text());
                } catch (FileNotFoundException e) {
                    throw new ProtocolException(306, StringDecoder.decodeAt(101, "") + ProtocolException.describe(e));
                }
            } else {
                // With no output stream and no file name, output goes to memory, and closeStreams
                // copies it into resultBuffer.
                this.outputStream = new ByteArrayOutputStream();
            }
        } else {
            this.closeOutput = this.ownOutput;
        }
    }

    /**
     * Streams are set to null after closing so the next openStreams creates fresh ones. If closing
     * the input throws, the output is not closed, and both cases throw 304.
     */
    public final void closeStreams() {
        try {
            if (this.closeInput && this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.closeOutput && this.outputStream != null) {
                // Bytes are copied before close so the result is kept when an in-memory output is
                // dropped.
                if (this.outputStream instanceof ByteArrayOutputStream) {
                    this.resultBuffer.setBytes(((ByteArrayOutputStream) this.outputStream).toByteArray());
                }
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException e) {
            throw new ProtocolException(304, StringDecoder.decode("", 615));
        }
    }

    public final void writeOutput(ContextSet context) {
        TextBuffer payload = new TextBuffer();
        // The whole input is read into memory before any key work starts.
        StringDecoder.readStreamInto(this.inputStream, payload);
        MessageRecord core = this.context.core;
        Vector params = this.params;
        core.items.clear();
        for (int i = 0; i < params.size(); ++i) {
            core.items.add(params.get(i));
        }

        // simpleMode and isDirect skip key management and use the prepared dataBuffer key, as in
        // the final else branch.
        if (!this.simpleMode && !context.core.isDirect()) {
            if (context.core.isRsa()) {
                DataSource key = this.key;
                byte[] payloadBytes = payload.toBytes();
                TextBuffer payloadLengthBuf = new TextBuffer();
                // A random content key of core.getLength() bytes goes through the session; the
                // session output is stored in slotB, and PacketWriter encrypts the payload with
                // the same random bytes.
                Utils.randomBytes(payloadLengthBuf, context.core.getLength());
                TransferSession session = new TransferSession(null, new Object());
                session.writeKey = key;
                // Throws 104 unless core.type is 0, 1 or 2.
                setMode(session, context.core.type);
                session.appendInput(payloadLengthBuf.toBytes());
                session.decompress();
                context.slotB.setBytes(session.collectedOutput.toBytes());
                PacketWriter passwordCompressor = new PacketWriter();
                passwordCompressor.write(payloadLengthBuf.toBytes(), payloadBytes, context);
            } else if (!context.core.isAesKeyWrap() && !context.core.isAesGcmKeyWrap()) {
                if (context.core.isPbes2()) {
                    // The count used for derivation is kept in core so it is written into the
                    // header and read back when decrypting.
                    context.core.iterationCount = this.iterations;
                    String password = this.tagBuffer.text();
                    int saltLength = this.saltLength;
                    byte[] payloadBytes = payload.toBytes();
                    TextBuffer salt = new TextBuffer();
                    TextBuffer prgCmpr = new TextBuffer();
                    TextBuffer programBuf = new TextBuffer();
                    // A fresh salt of saltLength bytes is used to derive the wrapping key and is
                    // stored in core.salt for the header.
                    Utils.randomBytes(salt, saltLength);
                    encryptWithPassword(password, salt.toBytes(), context.core.iterationCount, context, prgCmpr);
                    context.core.salt.writeBytes(salt.toBytes());
                    // The content key is random and separate from the password-derived key; only
                    // its wrapped form is stored in slotB.
                    Utils.randomBytes(programBuf, context.core.getLength());
                    KeyWrapper passwordCompressor = new KeyWrapper();
                    try {
                        context.slotB.setBytes(passwordCompressor.wrap(prgCmpr.toBytes(),
                                programBuf.toBytes(), 0, programBuf.length()));
                    } catch (Exception wrapEx) {
                        throw new ProtocolException(wrapEx, 114, StringDecoder.decodeAt(68, ""));
                    }
                    PacketWriter writePayload;
                    writePayload = new PacketWriter();
                    writePayload.write(programBuf.toBytes(), payloadBytes, context);
                } else if (context.core.isEcdhEs()) {
                    DataSource key = this.key;
                    byte[] payloadBytes = payload.toBytes();
                    // The recipient key decides the curve: a one-time key pair of the same mode is
                    // generated, and its primary key is later published in core.senderKey.
                    BufferState otherKeyData = loadKeyData(key, true);
                    CipherSession agreement = new CipherSession(null, new Object());
                    int curve = otherKeyData.getMode();
                    agreement.engine.reset();
                    agreement.engine.setSize(curve);
                    try {
                        Block generated = agreement.engine.acquire(true);
                        agreement.primaryInput.loadFrom(generated, true);
                    } catch (FormatException e) {
                        throw new ProtocolException(e);
                    }
                    BufferState ephemeralKey = agreement.primaryInput;
                    BufferState program = new BufferState();
                    // A copy of the one-time key is kept before agreement, so senderKey gets the
                    // key as it was generated.
                    program.copyFrom(ephemeralKey);
                    TextBuffer initialBuffer = new TextBuffer();
                    encryptPayload(ephemeralKey, otherKeyData, context, initialBuffer);
                    TextBuffer programBuf = new TextBuffer();
                    // Type 7 uses the agreed key directly as the content key and leaves slotB
                    // empty. Other types wrap a random content key with the agreed key and store
                    // the result in slotB.
                    if (context.core.type == 7) {
                        programBuf.append(initialBuffer);
                        context.slotB.clear();
                    } else {
                        TextBuffer prgCmpr = new TextBuffer();
                        Utils.randomBytes(programBuf, context.core.getLength());
                        prgCmpr.append(initialBuffer);
                        KeyWrapper passwordCompressor = new KeyWrapper();
                        byte[] wrapped;
                        try {
                            wrapped = passwordCompressor.wrap(prgCmpr.toBytes(),
                                    programBuf.toBytes(), 0, programBuf.length());
                        } catch (Exception wrapEx) {
                            throw new ProtocolException(wrapEx, 114, StringDecoder.decode("", 245));
                        }
                        context.slotB.setBytes(wrapped);
                    }
                    context.core.senderKey.loadFrom(program.primary, false);
                    PacketWriter writePayload;
                    writePayload = new PacketWriter();
                    writePayload.write(programBuf.toBytes(), payloadBytes, context);
                } else {
                    throw new ProtocolException(104, StringDecoder.decode("", 5));
                }
            } else {
                // Key-wrap path: the prepared dataBuffer key must have the exact length for the
                // type, and it wraps a random content key.
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                byte[] keyBytes = keyMaterial.toBytes();
                byte[] payloadBytes = payload.toBytes();
                TextBuffer contentKey = new TextBuffer();
                checkKeyLength(keyBytes, context);
                Utils.randomBytes(contentKey, context.core.getLength());
                if (context.core.isAesGcmKeyWrap()) {
                    TextBuffer iv = new TextBuffer();
                    // A 12-byte random IV and a 128-bit tag are used; IV and tag go into the
                    // header fields, and the encrypted content key goes into slotB.
                    Utils.randomBytes(iv, 12);
                    AeadCipher cipher = new AeadCipher(null, new Object());
                    cipher.mode = 6;
                    cipher.prepare();
                    cipher.key.setBytes(keyBytes);
                    cipher.setIv(iv.toBytes());
                    cipher.setAad((byte[]) null);
                    cipher.tagBits = 128;
                    cipher.setInput(contentKey.toBytes());
                    cipher.encrypt();
                    context.core.ivData.setBytes(iv.toBytes());
                    context.core.tagData.setBytes(cipher.tag.toBytes());
                    context.slotB.setBytes(cipher.output());
                } else {
                    KeyWrapper keyWrapper = new KeyWrapper();
                    try {
                        context.slotB.setBytes(keyWrapper.wrap(keyBytes, null, contentKey.toBytes(),
                                0, contentKey.length()));
                    } catch (Exception wrapEx) {
                        throw new ProtocolException(wrapEx, 114, StringDecoder.decodeAt(242, ""));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                writePayload.write(contentKey.toBytes(), payloadBytes, context);
            }
        } else {
            // Direct or simpleMode: the prepared key is the content key, so no wrapped key is
            // written to slotB.
            Accumulator keyMaterial = new Accumulator();
            Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
            byte[] keyBytes = keyMaterial.toBytes();
            byte[] payloadBytes = payload.toBytes();
            PacketWriter writePayload;
            writePayload = new PacketWriter();
            writePayload.write(keyBytes, payloadBytes, context);
        }
    }

    public final void verifyAndDecrypt(ContextSet context) {
        // With strictCheck set, a header whose type or kind differs from what setAlgorithm and
        // setPadding chose throws 115 before any key work.
        if (this.strictCheck) {
            if (context.core.type != this.mode) {
                throw new ProtocolException(115, StringDecoder.decode("", 56));
            }
            if (context.core.kind != this.padding) {
                throw new ProtocolException(115, StringDecoder.decode("", 5));
            }
        }

        byte[] outBytes = null;
        if (!context.core.isRsa()) {
            // Direct: the prepared dataBuffer key decrypts the payload with no unwrap step.
            if (context.core.isDirect()) {
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = keyMaterial.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else if (context.core.isAesKeyWrap() || context.core.isAesGcmKeyWrap()) {
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                byte[] keyBytes = keyMaterial.toBytes();
                // The same exact-length rule as encryption applies, so a wrong-sized dataBuffer
                // key fails before any unwrap.
                checkKeyLength(keyBytes, context);
                TextBuffer payload = new TextBuffer();
                if (context.core.isAesGcmKeyWrap()) {
                    byte[] iv = context.core.ivData.toBytes();
                    // GCM unwrap needs the IV and tag from the header; if either is missing or
                    // empty it throws 105.
                    if (iv == null || iv.length <= 0) {
                        throw new ProtocolException(105, StringDecoder.decode("", 1323));
                    }
                    byte[] tag = context.core.tagData.toBytes();
                    if (tag == null || tag.length <= 0) {
                        throw new ProtocolException(105, StringDecoder.decode("", 925));
                    }
                    AeadCipher cipher = new AeadCipher(null, new Object());
                    cipher.mode = 6;
                    cipher.prepare();
                    cipher.key.setBytes(keyBytes);
                    cipher.prepare();
                    cipher.iv.setBytes(iv);
                    cipher.tag.setBytes(tag);
                    cipher.setAad((byte[]) null);
                    cipher.tagBits = 128;
                    cipher.setInput(context.slotB.toBytes());
                    try {
                        cipher.decrypt();
                        payload.setBytes(cipher.output());
                    } catch (ProtocolException ex) {
                        TextBuffer message = new TextBuffer();
                        message.appendString(StringDecoder.decode("", 31));
                        message.appendString(ProtocolException.describe(ex));
                        throw new ProtocolException(115, message.text());
                    }
                } else {
                    KeyWrapper keyWrapper = new KeyWrapper();
                    try {
                        payload.setBytes(keyWrapper.unwrap(keyBytes, null, context.slotB.toBytes(),
                                0, context.slotB.length()));
                    } catch (Exception ex) {
                        throw new ProtocolException(ex, 115, StringDecoder.decode("", 1517));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = payload.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else if (context.core.isPbes2()) {
                String password = this.tagBuffer.text();
                int iterations = context.core.iterationCount;
                // A header without a positive count or non-empty salt throws 105 before any
                // derivation is tried.
                if (iterations <= 0) {
                    throw new ProtocolException(105, StringDecoder.decode("", 130));
                }
                byte[] iv = context.core.salt.toBytes();
                if (iv == null || iv.length <= 0) {
                    throw new ProtocolException(105, StringDecoder.decode("", 27));
                }

                TextBuffer decryptedBuf = new TextBuffer();
                // Derives the same wrapping key as encryption from the password, header salt and
                // count.
                encryptWithPassword(password, iv, iterations, context, decryptedBuf);

                KeyWrapper keyWrapper = new KeyWrapper();
                byte[] unwrapped;
                try {
                    unwrapped = keyWrapper.unwrap(decryptedBuf.toBytes(), context.slotB.toBytes(),
                            0, context.slotB.length());
                } catch (Exception ex) {
                    throw new ProtocolException(ex, 115, StringDecoder.decode("", 5));
                }

                PacketWriter writePayload;
                writePayload = new PacketWriter();
                outBytes = writePayload.encode(unwrapped, context);
                // The count read from the header is copied back, so a later bare iterations query
                // reports it.
                this.iterations = context.core.iterationCount;
            } else if (context.core.isEcdhEs()) {
                DataSource key = this.key;
                // senderKey holds the sender's one-time public key read by runScript; without it
                // the agreement cannot run, so it throws 115.
                BufferState keyData = context.core.senderKey;
                if (keyData.isIdle()) {
                    throw new ProtocolException(115, StringDecoder.decode("", 3));
                }
                TextBuffer payloadBuf = new TextBuffer();
                BufferState oneTimePad = loadKeyData(key, false);
                // The local key and the sender key must have the same mode, otherwise it throws
                // 110.
                if (oneTimePad.getMode() != keyData.getMode()) {
                    throw new ProtocolException(110, StringDecoder.decode("", 150));
                }
                encryptPayload(oneTimePad, keyData, context, payloadBuf);
                TextBuffer decryptedBuf2 = new TextBuffer();
                // As in encryption, type 7 takes the agreed key as the content key and other types
                // unwrap slotB with it.
                if (context.core.type == 7) {
                    decryptedBuf2.append(payloadBuf);
                } else {
                    KeyWrapper keyWrapper = new KeyWrapper();
                    try {
                        decryptedBuf2.setBytes(keyWrapper.unwrap(payloadBuf.toBytes(),
                                context.slotB.toBytes(), 0, context.slotB.length()));
                    } catch (Exception ex) {
                        throw new ProtocolException(ex, 115, StringDecoder.decode("", -17));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = decryptedBuf2.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else {
                throw new ProtocolException(104, StringDecoder.decode("", 16));
            }
        } else {
            DataSource key = this.key;
            TextBuffer payloadLengthBuf = new TextBuffer();
            int mode = context.core.type;

            // The session gets the local key and the wrapped bytes from slotB; its compress output
            // is used as the content key.
            TransferSession session = new TransferSession(null, new Object());
            session.primaryKey = key;
            setMode(session, mode);
            session.appendInput(context.slotB.toBytes());
            try {
                session.compress();
                payloadLengthBuf.setBytes(session.collectedOutput.toBytes());
            } catch (ProtocolException e) {
                if (mode != 0) {
                    throw e;
                }
            }
            if (mode == 0 && payloadLengthBuf.length() == 0) {
                Utils.randomBytes(payloadLengthBuf, context.core.getLength());
            }
            PacketWriter passwordCompressor = new PacketWriter();
            outBytes = passwordCompressor.encode(payloadLengthBuf.toBytes(), context);
        }

        // Bytes are written only when a branch produced output; write errors become 112.
        if (outBytes != null) {
            try {
                this.outputStream.write(outBytes, 0, outBytes.length);
            } catch (IOException e) {
                throw new ProtocolException(e, 112, StringDecoder.decode("", 1127));
            }
        }
    }

    /**
     * Writes header, slotB, slotC, slotD and slotE separated by '.'. Empty B, C and E leave empty
     * segments, while slotD is always encoded, so there are always five segments. Any stage other
     * than 0 throws 116.
     */
    public final void writeTrailer(ContextSet context) {
        TextBuffer out = new TextBuffer();
        if (this.stage == 0) {
            context.core.writeTo(out);
            out.appendChar('.');
            if (context.slotB.length() > 0) {
                Utils.encode(context.slotB.toBytes(), 0, context.slotB.length(), out);
            }
            out.appendChar('.');
            if (context.slotC.length() > 0) {
                Utils.encode(context.slotC.toBytes(), 0, context.slotC.length(), out);
            }
            out.appendChar('.');
            TextBuffer trailerBuf = context.slotD;
            Utils.encode(trailerBuf.toBytes(), 0, trailerBuf.length(), out);
            out.appendChar('.');
            if (context.slotE.length() > 0) {
                TextBuffer trailer2Buf = context.slotE;
                Utils.encode(trailer2Buf.toBytes(), 0, trailer2Buf.length(), out);
            }
            try {
                this.outputStream.write(out.toBytes(), 0, out.length());
            } catch (IOException e) {
                throw new ProtocolException(e, 112, StringDecoder.decodeAt(867, ""));
            }
        } else {
            throw new ProtocolException(116, StringDecoder.decodeAt(108, ""));
        }
    }

    public final void runScript(String script, ContextSet context) {
        // Empty text throws 116 at the end; a non-empty record must split into exactly five parts
        // to be parsed.
        if (script.length() > 0) {
            StringList lines = new StringList();
            Utils.split(script, lines);
            if (lines.size() == 5) {
                // Reset before parsing, so params and core hold only this record's header.
                stage = 0;
                String firstLine = lines.get(0);
                MessageRecord core = context.core;
                TextBuffer firstLineBuf = new TextBuffer();
                this.params.clear();
                core.reset();
                core.setTypeName(firstLine);
                // The first part is decoded and loaded into a TerminalSession, which then serves
                // header entries by key.
                Utils.decodeInto(firstLine, firstLineBuf);
                TextBuffer token = new TextBuffer();
                TextBuffer decoded = new TextBuffer();
                // index starts at 1; after each entry the key is rebuilt from a prefix, the index
                // and ']', and the loop stops at the first index the session lacks.
                int index = 1;
                TerminalSession runner = new TerminalSession(null, new Object());
                runner.pendingText = firstLineBuf.text();
                runner.setHeld(true);
                runner.setTerminalMode(1);
                runner.setLocalEcho(true);
                runner.loadFile();
                token.set(StringDecoder.decode("", 5));
                // Walk the decoded header entries one path at a time.
                for (boolean found = runner.hasKey(token.text()); found; found = runner.hasKey(token.text())) {
                    TextBuffer name = new TextBuffer();
                    name.set(runner.state.current.name);
                    String value = runner.readLine();
                    int valueType = runner.state.current.type;
                    // Every entry is added to params and reported to the listener before the name
                    // checks below, including entries that later throw.
                    MessageRecord.addParam(this.params, name.text(), value, valueType);
                    StatusListener listener = this.listener;
                    if (listener != null) {
                        listener.onEntry(name.text(), value, valueType);
                    }
                    // contains() matches substrings and only the first matching branch runs, so
                    // the order of these checks decides where an entry goes.
                    if (name.contains(StringDecoder.decode("", -20))) {
                        core.parseType(value);
                        // parseType and parseKind return -1 for an unknown value, which throws 104
                        // or 103 with that value in the message.
                        if (core.type == -1) {
                            TextBuffer message = new TextBuffer();
                            message.appendString(StringDecoder.decode("", 105));
                            message.appendString(value);
                            throw new ProtocolException(104, message.text());
                        }
                    } else if (name.contains(StringDecoder.decode("", 1353))) {
                        core.parseKind(value);
                        if (core.kind == -1) {
                            TextBuffer message = new TextBuffer();
                            message.appendString(StringDecoder.decode("", 64));
                            message.appendString(value);
                            throw new ProtocolException(103, message.text());
                        }
                    } else if (name.contains(StringDecoder.decode("", 3))) {
                        core.setOption(value);
                    } else if (name.contains(StringDecoder.decode("", 775))) {
                        core.setSource(value);
                    } else if (name.contains(StringDecoder.decode("", -51))) {
                        core.setReference(value);
                    } else if (name.contains(StringDecoder.decode("", -13))) {
                        core.setIdentifier(value);
                    } else if (name.contains(StringDecoder.decode("", -21))) {
                        core.setLocation(value);
                    } else if (name.contains(StringDecoder.decode("", 1375))) {
                        core.setChain(value);
                    } else if (name.contains(StringDecoder.decode("", 5))) {
                        core.setDigest(value);
                    } else if (name.contains(StringDecoder.decode("", 1225))) {
                        core.setAltDigest(value);
                    } else if (name.contains(StringDecoder.decode("", -22))) {
                        core.setTypeLabel(value);
                    } else if (name.contains(StringDecoder.decode("", 25))) {
                        core.setContentLabel(value);
                    } else if (name.contains(StringDecoder.decode("", 6))) {
                        core.setCriticalList(value);
                    } else if (name.contains(StringDecoder.decode("", 23))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setSeedBytes(decoded.toBytes());
                    } else if (name.contains(StringDecoder.decode("", -79))) {
                        // The value must be a decimal integer; otherwise Integer.parseInt throws
                        // NumberFormatException.
                        core.setCount(Integer.parseInt(value));
                    } else if (name.contains(StringDecoder.decode("", 4))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setInfoBytes(decoded.toBytes());
                    } else if (name.contains(StringDecoder.decode("", 637))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setExtraInfoBytes(decoded.toBytes());
                    } else if (name.contains(StringDecoder.decode("", 183))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.payload.setBytes(decoded.toBytes());
                    } else if (name.contains(StringDecoder.decode("", 1485))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setCheckBytes(decoded.toBytes());
                    } else if (name.contains(StringDecoder.decode("", 92))) {
                        // Reads a key structure from the session into senderKey; verifyAndDecrypt
                        // needs it for the isEcdhEs path.
                        MessageRecord.readKey(runner, core.senderKey);
                    } else {
                        // Names that match no branch are kept as generic entries.
                        core.addEntry(name.text(), value, valueType);
                    }
                    index++;
                    token.set(StringDecoder.decode("", 77));
                    token.appendInt(index);
                    token.appendChar(']');
                }

                // The listener gets the key id and algorithm only after all header entries are
                // processed.
                String keyId = core.getKeyId();
                String algorithm = core.getType();
                StatusListener listener2 = this.listener;
                if (listener2 != null) {
                    listener2.onResult(keyId, algorithm);
                }

                // Parts 1 to 4 are decoded into slotB to slotE in order, the same order
                // writeTrailer writes them.
                context.slotB.clear();
                Utils.decodeInto(lines.get(1), context.slotB);
                context.slotC.clear();
                Utils.decodeInto(lines.get(2), context.slotC);
                context.slotD.clear();
                Utils.decodeInto(lines.get(3), context.slotD);
                context.slotE.clear();
                Utils.decodeInto(lines.get(4), context.slotE);

                // Parsing succeeds only when the filled header passes isValid; otherwise it throws
                // 111.
                if (!context.core.isValid()) {
                    throw new ProtocolException(111, StringDecoder.decode("", -88));
                }
                return;
            }
            // For other part counts the text is loaded with this object as owner; a load failure
            // throws 101, and otherwise stage becomes 1 and 116 is thrown, so this path never
            // returns.
            TerminalSession state = new TerminalSession(this, this);
            state.pendingText = script;
            state.setHeld(true);
            try {
                state.loadFile();
            } catch (ProtocolException e) {
                throw new ProtocolException(101, StringDecoder.decode("", 6));
            }
            stage = 1;
            throw new ProtocolException(116, StringDecoder.decode("", 1173));
        }
        throw new ProtocolException(116, StringDecoder.decode("", 163));
    }
}

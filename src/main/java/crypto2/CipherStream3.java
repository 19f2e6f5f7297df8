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

import util.Utils;

public class CipherStream3 extends Defaults {

    public ContextSet context = new ContextSet();
    public TextBuffer inputBuffer = new TextBuffer();
    public TextBuffer resultBuffer = new TextBuffer();
    public TextBuffer inputFileBuffer = new TextBuffer();
    public TextBuffer outputFileBuffer = new TextBuffer();
    public Accumulator dataBuffer = new Accumulator();
    public TextBuffer tagBuffer = new TextBuffer();
    public boolean overwrite;
    public DataSource key = null;
    public Vector params = new Vector();
    public int mode;
    public int padding;
    public boolean closeInput = false;
    public boolean closeOutput = false;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public StatusListener listener = null;
    public boolean ownInput;
    public boolean ownOutput;
    public int counter;
    public int stage;
    public int saltLength;
    public int iterations;
    public boolean strictCheck;
    public boolean simpleMode;

    public static void setMode(TransferSession transfer, int mode) {
        if (mode == 0) {
            transfer.gzipEnabled = false;
        } else if (mode == 1) {
            transfer.gzipEnabled = true;
            transfer.encodingId = 0;
            transfer.setResponseHeader(Utils.decode("", 513));
        } else {
            if (mode != 2) {
                throw new ProtocolException(104, Utils.decode("", 54));
            }
            transfer.gzipEnabled = true;
            transfer.encodingId = 2;
            transfer.setResponseHeader(Utils.decode("", -27));
        }
        transfer.digestEnabled = false;
    }

    // Builds the length-prefixed key agreement inputs and writes the derived key into out.
    public static void encryptPayload(StreamChannel first, StreamChannel second, ContextSet context, TextBuffer out) {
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
        writeInt(label.length(), encodedLength, 0);
        algorithmInfo.append(encodedLength);
        algorithmInfo.appendLength(label.toBytes(), label.length());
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
        writeInt(l * 8, keyLengthBits, 0);
        AgreementSession agreement = new AgreementSession(null, new Object());
        agreement.algorithmInfo.setBytes(algorithmInfo.toBytes());
        agreement.firstPartyInfo.setBytes(firstInfo.toBytes());
        agreement.secondPartyInfo.setBytes(secondInfo.toBytes());
        agreement.publicInfo.setBytes(keyLengthBits);
        agreement.privateInfo.setBytes((byte[]) null);
        agreement.mode = 13;
        agreement.ownKey = first;
        agreement.peerKey = second;
        agreement.compute();
        out.setBytesUpTo(agreement.output.toBytes(), l);
    }

    public static StreamChannel loadKeyData(DataSource source, boolean flag) {
        StreamChannel channel;
        try {
            channel = Utils.loadKey(source);
        } catch (ProtocolException e) {
            throw new ProtocolException(110, Utils.decodeAt(-11, ""));
        }
        if (!flag && channel.isNotClosed()) {
            throw new ProtocolException(110, Utils.decodeAt(3, ""));
        }
        return channel;
    }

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
        throw new ProtocolException(106, Utils.decode("", 42));
    }

    public static void encryptWithPassword(String password, byte[] iv, int repeats, ContextSet context, TextBuffer out) {
        TextBuffer c = new TextBuffer();
        c.appendString(TextCodec.normalize(context.core.getType()));
        byte b = 0;
        c.appendByte(b);
        c.appendBytes(iv, iv.length);
        String algorithm;
        int keyLength;
        if (context.core.type == 14) {
            algorithm = Utils.decodeAt(9, "");
            keyLength = 128;
        } else if (context.core.type == 15) {
            algorithm = Utils.decodeAt(429, "");
            keyLength = 192;
        } else {
            algorithm = Utils.decodeAt(1677, "");
            keyLength = 256;
        }
        try {
            byte[] keyBytes = CryptoUtils.deriveKey(repeats, algorithm, password, c.toBytes(), keyLength / 8);
            out.setBytes(keyBytes);
        } catch (FormatException fmtEx) {
            throw new ProtocolException(fmtEx, 114, Utils.decodeAt(188, ""));
        }
    }

    public static void writeInt(int i, byte[] buffer, int off) {
        buffer[off] = (byte) (i >>> 0x18 & 0xFF);
        buffer[off + 1] = (byte) (i >>> 0x10 & 0xFF);
        buffer[off + 2] = (byte) (i >>> 8 & 0xFF);
        buffer[off + 3] = (byte) (i & 0xFF);
    }

    public CipherStream3(Object owner, Object controller) {
        super(controller);
        if (owner instanceof StatusListener) {
            this.listener = (StatusListener) owner;
        }
        this.context.core.reset4();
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

    public void writeInput(byte[] bytes) {
        this.inputBuffer.setBytes(bytes);
    }

    public String getResult() {
        return this.resultBuffer.text();
    }

    public void setPassword(String password) {
        this.context.core.keyBuf.set(password);
    }

    public void setFormat(int format) {
        String s;
        if (format == 0) {
            s = "";
        } else if (format == 1) {
            s = Utils.decodeAt(51, "");
        } else {
            throw new ProtocolException(102, Utils.decodeAt(110, ""));
        }
        this.context.core.format.set(s);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        this.context.core.kind = padding;
    }

    public void setAlgorithm(int algorithm) {
        this.mode = algorithm;
        this.context.core.type = algorithm;
    }

    public void writeData(byte[] bytes) {
        this.dataBuffer.writeBytes(bytes);
    }

    public void process() {
        if (this.simpleMode) {
            if (this.dataBuffer.size() <= 0) {
                throw new ProtocolException(109, Utils.decodeAt(1581, ""));
            }
        } else if ((this.context.core.isTypeGroupB() || this.context.core.isTypeGroupC()) && this.key == null) {
            throw new ProtocolException(110, Utils.decodeAt(2, ""));
        } else if ((this.context.core.isTypeSix()
                || this.context.core.isTypeGroupE()
                || this.context.core.isTypeGroupD()) && this.dataBuffer.size() <= 0) {
            throw new ProtocolException(109, Utils.decodeAt(55, ""));
        } else if (this.context.core.isTypeGroupA() && this.tagBuffer.length() <= 0) {
            throw new ProtocolException(108, Utils.decodeAt(3, ""));
        }

        openStreams();
        try {
            writeOutput(this.context);
            writeTrailer(this.context);
            this.context.slotC.clear();
        } finally {
            closeStreams();
        }
    }

    public void processStream() {
        openStreams();
        try {
            TextBuffer b = new TextBuffer();
            Utils.readAll(this.inputStream, b);
            String script = b.text();
            runScript(script, this.context);
            verifyAndDecrypt(this.context);
        } finally {
            closeStreams();
        }
    }

    @Override
    public String accessAttribute(ContentDisposition param) throws ProtocolException {
        if (param.matches(Utils.decodeAt(2501, ""))) {
            if (param.bare) {
                return "" + this.stage;
            }
            this.stage = param.parseInt();
        } else if (param.matches(Utils.decodeAt(-66, ""))) {
            if (param.bare) {
                return "" + this.iterations;
            }
            this.iterations = param.parseInt();
        } else if (param.matches(Utils.decodeAt(125, ""))) {
            if (param.bare) {
                return "" + this.saltLength;
            }
            this.saltLength = param.parseInt();
        } else if (param.matches(Utils.decodeAt(837, ""))) {
            if (param.bare) {
                return "" + this.ownInput;
            }
            this.ownInput = param.parseBoolean();
        } else if (param.matches(Utils.decodeAt(6, ""))) {
            if (param.bare) {
                return "" + this.ownOutput;
            }
            this.ownOutput = param.parseBoolean();
        } else if (param.matches(Utils.decodeAt(165, ""))) {
            if (param.bare) {
                String s = "";
                String t = this.context.core.getName();
                TextBuffer b = new TextBuffer();
                b.set(t);
                boolean hasParam = false;
                if (b.length() > 0) {
                    if (!b.contains(Utils.decodeAt(5, ""))) {
                        throw new ProtocolException(102, Utils.decodeAt(4, ""));
                    }
                    hasParam = true;
                }
                s += (hasParam ? 1 : 0);
                return s;
            }
            setFormat(param.parseInt());
        } else if (param.matches(Utils.decodeAt(41, ""))) {
            if (param.bare) {
                return this.context.core.payload.text();
            } else {
                MessageRecord.copyValue(param.value, this.context.core.payload);
            }
        } else if (param.matches(Utils.decodeAt(4, ""))) {
            if (param.bare) {
                return this.context.core.trailer2.text();
            } else {
                MessageRecord.copyValue(param.value, this.context.core.trailer2);
            }
        } else if (param.matches(Utils.decodeAt(-76, ""))) {
            if (param.bare) {
                String s = "";
                return s + this.strictCheck;
            }
            this.strictCheck = param.parseBoolean();
        } else if (param.matches(Utils.decodeAt(6, ""))) {
            if (param.bare) {
                String s = "";
                return s + this.counter;
            }
            this.counter = param.parseInt();
        } else if (param.matches(Utils.decodeAt(5, "")) && param.bare) {
            String s = "";
            return s + this.context.core.toString();
        } else {
            return super.accessAttribute(param);
        }
        return "";
    }

    @Override
    public void notifyProgress(int current, String message) {
        StatusListener l = this.listener;
        if (l != null) {
            l.onProgress(current, message);
        }
    }

    public final void openStreams() {
        if (this.outputStream == null
                && this.outputFileBuffer.length() > 0
                && !this.overwrite
                && Utils.fileExists(this.outputFileBuffer.text())) {
            throw new ProtocolException(107, Utils.decodeAt(665, ""));
        }

        this.closeOutput = false;
        this.closeInput = false;

        if (this.inputStream == null) {
            this.closeInput = true;
            if (this.inputFileBuffer.length() > 0) {
                try {
                    this.inputStream = new FileInputStream(this.inputFileBuffer.text());
                } catch (FileNotFoundException e) {
                    throw new ProtocolException(305, Utils.decodeAt(819, "") + ProtocolException.describe(e));
                }
            } else {
                this.inputStream = new ByteArrayInputStream(this.inputBuffer.toBytes());
            }
        } else {
            this.closeInput = this.ownInput;
        }

        if (this.outputStream == null) {
            this.closeOutput = true;
            if (this.outputFileBuffer.length() > 0) {
                try {
                    this.outputStream = new FileOutputStream(this.outputFileBuffer.text());
                } catch (FileNotFoundException e) {
                    throw new ProtocolException(306, Utils.decodeAt(101, "") + ProtocolException.describe(e));
                }
            } else {
                this.outputStream = new ByteArrayOutputStream();
            }
        } else {
            this.closeOutput = this.ownOutput;
        }
    }

    public final void closeStreams() {
        try {
            if (this.closeInput && this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.closeOutput && this.outputStream != null) {
                if (this.outputStream instanceof ByteArrayOutputStream) {
                    this.resultBuffer.setBytes(((ByteArrayOutputStream) this.outputStream).toByteArray());
                }
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException e) {
            throw new ProtocolException(304, Utils.decode("", 615));
        }
    }

    public final void writeOutput(ContextSet context) {
        TextBuffer payload = new TextBuffer();
        Utils.readAll(this.inputStream, payload);
        RecordBase core = this.context.core;
        Vector params = this.params;
        core.items.clear();
        for (int i = 0; i < params.size(); ++i) {
            core.items.add(params.get(i));
        }

        if (!this.simpleMode && !context.core.isTypeSix()) {
            if (context.core.isTypeGroupB()) {
                DataSource key = this.key;
                byte[] payloadBytes = payload.toBytes();
                TextBuffer payloadLengthBuf = new TextBuffer();
                Utils.randomBytes(payloadLengthBuf, context.core.getLength());
                TransferSession session = new TransferSession(null, new Object());
                session.writeKey = key;
                setMode(session, context.core.type);
                session.appendInput(payloadLengthBuf.toBytes());
                session.decompress();
                context.slotB.setBytes(session.collectedOutput.toBytes());
                PacketWriter passwordCompressor = new PacketWriter();
                passwordCompressor.write(payloadLengthBuf.toBytes(), payloadBytes, context);
            } else if (!context.core.isTypeGroupD() && !context.core.isTypeGroupE()) {
                if (context.core.isTypeGroupA()) {
                    context.core.iterationCount = this.iterations;
                    String password = this.tagBuffer.text();
                    int saltLength = this.saltLength;
                    byte[] payloadBytes = payload.toBytes();
                    TextBuffer salt = new TextBuffer();
                    TextBuffer prgCmpr = new TextBuffer();
                    TextBuffer programBuf = new TextBuffer();
                    Utils.randomBytes(salt, saltLength);
                    encryptWithPassword(password, salt.toBytes(), context.core.iterationCount, context, prgCmpr);
                    context.core.salt.writeBytes(salt.toBytes());
                    Utils.randomBytes(programBuf, context.core.getLength());
                    KeyWrapper passwordCompressor = new KeyWrapper();
                    try {
                        context.slotB.setBytes(passwordCompressor.wrap(prgCmpr.toBytes(),
                                programBuf.toBytes(), 0, programBuf.length()));
                    } catch (Exception wrapEx) {
                        throw new ProtocolException(wrapEx, 114, Utils.decodeAt(68, ""));
                    }
                    PacketWriter writePayload;
                    writePayload = new PacketWriter();
                    writePayload.write(programBuf.toBytes(), payloadBytes, context);
                } else if (context.core.isTypeGroupC()) {
                    DataSource key = this.key;
                    byte[] payloadBytes = payload.toBytes();
                    StreamChannel otherKeyData = loadKeyData(key, true);
                    AgreementSession agreement = new AgreementSession(null, new Object());
                    int curve = otherKeyData.curveId();
                    agreement.keyGenerator.reset();
                    agreement.keyGenerator.setCurve(curve);
                    try {
                        KeyPairData generated = agreement.keyGenerator.generate(true);
                        agreement.ownKey.loadKeyPair(generated, true);
                    } catch (FormatException e) {
                        throw new ProtocolException(e);
                    }
                    StreamChannel ephemeralKey = agreement.ownKey;
                    StreamChannel program = new StreamChannel();
                    program.copyFrom(ephemeralKey);
                    TextBuffer initialBuffer = new TextBuffer();
                    encryptPayload(ephemeralKey, otherKeyData, context, initialBuffer);
                    TextBuffer programBuf = new TextBuffer();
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
                            throw new ProtocolException(wrapEx, 114, Utils.decode("", 245));
                        }
                        context.slotB.setBytes(wrapped);
                    }
                    context.core.senderKey.keyData.storeTo(program.keyData, false);
                    PacketWriter writePayload;
                    writePayload = new PacketWriter();
                    writePayload.write(programBuf.toBytes(), payloadBytes, context);
                } else {
                    throw new ProtocolException(104, Utils.decode("", 5));
                }
            } else {
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                byte[] keyBytes = keyMaterial.toBytes();
                byte[] payloadBytes = payload.toBytes();
                TextBuffer contentKey = new TextBuffer();
                checkKeyLength(keyBytes, context);
                Utils.randomBytes(contentKey, context.core.getLength());
                if (context.core.isTypeGroupE()) {
                    TextBuffer iv = new TextBuffer();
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
                        context.slotB.setBytes(keyWrapper.encrypt(keyBytes, null, contentKey.toBytes(),
                                0, contentKey.length()));
                    } catch (Exception wrapEx) {
                        throw new ProtocolException(wrapEx, 114, Utils.decodeAt(242, ""));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                writePayload.write(contentKey.toBytes(), payloadBytes, context);
            }
        } else {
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
        if (this.strictCheck) {
            if (context.core.type != this.mode) {
                throw new ProtocolException(115, Utils.decode("", 56));
            }
            if (context.core.kind != this.padding) {
                throw new ProtocolException(115, Utils.decode("", 5));
            }
        }

        byte[] outBytes = null;
        if (!context.core.isTypeGroupB()) {
            if (context.core.isTypeSix()) {
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = keyMaterial.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else if (context.core.isTypeGroupD() || context.core.isTypeGroupE()) {
                Accumulator keyMaterial = new Accumulator();
                Utils.prepareKey(this.dataBuffer, this.counter, keyMaterial);
                byte[] keyBytes = keyMaterial.toBytes();
                checkKeyLength(keyBytes, context);
                TextBuffer payload = new TextBuffer();
                if (context.core.isTypeGroupE()) {
                    byte[] iv = context.core.ivData.toBytes();
                    if (iv == null || iv.length <= 0) {
                        throw new ProtocolException(105, Utils.decode("", 1323));
                    }
                    byte[] tag = context.core.tagData.toBytes();
                    if (tag == null || tag.length <= 0) {
                        throw new ProtocolException(105, Utils.decode("", 925));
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
                        message.appendString(Utils.decode("", 31));
                        message.appendString(ProtocolException.describe(ex));
                        throw new ProtocolException(115, message.text());
                    }
                } else {
                    KeyWrapper keyWrapper = new KeyWrapper();
                    try {
                        payload.setBytes(keyWrapper.decrypt(keyBytes, null, context.slotB.toBytes(),
                                0, context.slotB.length()));
                    } catch (Exception ex) {
                        throw new ProtocolException(ex, 115, Utils.decode("", 1517));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = payload.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else if (context.core.isTypeGroupA()) {
                String password = this.tagBuffer.text();
                int iterations = context.core.iterationCount;
                if (iterations <= 0) {
                    throw new ProtocolException(105, Utils.decode("", 130));
                }
                byte[] iv = context.core.salt.toBytes();
                if (iv == null || iv.length <= 0) {
                    throw new ProtocolException(105, Utils.decode("", 27));
                }

                TextBuffer decryptedBuf = new TextBuffer();
                encryptWithPassword(password, iv, iterations, context, decryptedBuf);

                KeyWrapper keyWrapper = new KeyWrapper();
                byte[] unwrapped;
                try {
                    unwrapped = keyWrapper.unwrap(decryptedBuf.toBytes(), context.slotB.toBytes(),
                            0, context.slotB.length());
                } catch (Exception ex) {
                    throw new ProtocolException(ex, 115, Utils.decode("", 5));
                }

                PacketWriter writePayload;
                writePayload = new PacketWriter();
                outBytes = writePayload.encode(unwrapped, context);
                this.iterations = context.core.iterationCount;
            } else if (context.core.isTypeGroupC()) {
                DataSource key = this.key;
                StreamChannel keyData = context.core.senderKey;
                if (keyData.isIdle()) {
                    throw new ProtocolException(115, Utils.decode("", 3));
                }
                TextBuffer payloadBuf = new TextBuffer();
                StreamChannel oneTimePad = loadKeyData(key, false);
                if (oneTimePad.curveId() != keyData.curveId()) {
                    throw new ProtocolException(110, Utils.decode("", 150));
                }
                encryptPayload(oneTimePad, keyData, context, payloadBuf);
                TextBuffer decryptedBuf2 = new TextBuffer();
                if (context.core.type == 7) {
                    decryptedBuf2.append(payloadBuf);
                } else {
                    KeyWrapper keyWrapper = new KeyWrapper();
                    try {
                        decryptedBuf2.setBytes(keyWrapper.unwrap(payloadBuf.toBytes(),
                                context.slotB.toBytes(), 0, context.slotB.length()));
                    } catch (Exception ex) {
                        throw new ProtocolException(ex, 115, Utils.decode("", -17));
                    }
                }
                PacketWriter writePayload;
                writePayload = new PacketWriter();
                byte[] payloadBytes = decryptedBuf2.toBytes();
                outBytes = writePayload.encode(payloadBytes, context);
            } else {
                throw new ProtocolException(104, Utils.decode("", 16));
            }
        } else {
            DataSource key = this.key;
            TextBuffer payloadLengthBuf = new TextBuffer();
            int mode = context.core.type;

            TransferSession session = new TransferSession(null, new Object());
            session.readKey = key;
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

        if (outBytes != null) {
            try {
                this.outputStream.write(outBytes, 0, outBytes.length);
            } catch (IOException e) {
                throw new ProtocolException(e, 112, Utils.decode("", 1127));
            }
        }
    }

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
                throw new ProtocolException(e, 112, Utils.decodeAt(867, ""));
            }
        } else {
            throw new ProtocolException(116, Utils.decodeAt(108, ""));
        }
    }

    public final void runScript(String script, ContextSet context) {
        if (script.length() > 0) {
            StringList lines = new StringList();
            Utils.split(script, lines);
            if (lines.size() == 5) {
                stage = 0;
                String firstLine = lines.get(0);
                MessageRecord core = context.core;
                TextBuffer firstLineBuf = new TextBuffer();
                this.params.clear();
                core.reset4();
                core.setTypeName(firstLine);
                Utils.decodeInto(firstLine, firstLineBuf);
                TextBuffer token = new TextBuffer();
                TextBuffer decoded = new TextBuffer();
                int index = 1;
                TerminalSession runner = new TerminalSession(null, new Object());
                runner.pendingText = firstLineBuf.text();
                runner.setHeld(true);
                runner.setMode3(1);
                runner.setLocalEcho(true);
                runner.loadFile();
                token.set(Utils.decode("", 5));
                // Walk the decoded header entries one path at a time.
                for (boolean found = runner.moveTo(token.text()); found; found = runner.moveTo(token.text())) {
                    TextBuffer name = new TextBuffer();
                    name.set(runner.currentName());
                    String value = runner.currentValue();
                    int valueType = runner.currentType();
                    RecordBase.addParam(this.params, name.text(), value, valueType);
                    StatusListener listener = this.listener;
                    if (listener != null) {
                        listener.onEntry(name.text(), value, valueType);
                    }
                    if (name.contains(Utils.decode("", -20))) {
                        core.parseType(value);
                        if (core.type == -1) {
                            TextBuffer message = new TextBuffer();
                            message.appendString(Utils.decode("", 105));
                            message.appendString(value);
                            throw new ProtocolException(104, message.text());
                        }
                    } else if (name.contains(Utils.decode("", 1353))) {
                        core.parseKind(value);
                        if (core.kind == -1) {
                            TextBuffer message = new TextBuffer();
                            message.appendString(Utils.decode("", 64));
                            message.appendString(value);
                            throw new ProtocolException(103, message.text());
                        }
                    } else if (name.contains(Utils.decode("", 3))) {
                        core.setOption(value);
                    } else if (name.contains(Utils.decode("", 775))) {
                        core.setSource(value);
                    } else if (name.contains(Utils.decode("", -51))) {
                        core.setReference(value);
                    } else if (name.contains(Utils.decode("", -13))) {
                        core.setIdentifier(value);
                    } else if (name.contains(Utils.decode("", -21))) {
                        core.setLocation(value);
                    } else if (name.contains(Utils.decode("", 1375))) {
                        core.setChain(value);
                    } else if (name.contains(Utils.decode("", 5))) {
                        core.setDigest(value);
                    } else if (name.contains(Utils.decode("", 1225))) {
                        core.setAltDigest(value);
                    } else if (name.contains(Utils.decode("", -22))) {
                        core.setTypeLabel(value);
                    } else if (name.contains(Utils.decode("", 25))) {
                        core.setContentLabel(value);
                    } else if (name.contains(Utils.decode("", 6))) {
                        core.setCriticalList(value);
                    } else if (name.contains(Utils.decode("", 23))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setSeedBytes(decoded.toBytes());
                    } else if (name.contains(Utils.decode("", -79))) {
                        core.setCount(Integer.parseInt(value));
                    } else if (name.contains(Utils.decode("", 4))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setInfoBytes(decoded.toBytes());
                    } else if (name.contains(Utils.decode("", 637))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setExtraInfoBytes(decoded.toBytes());
                    } else if (name.contains(Utils.decode("", 183))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.payload.setBytes(decoded.toBytes());
                    } else if (name.contains(Utils.decode("", 1485))) {
                        decoded.clear();
                        Utils.decodeInto(value, decoded);
                        core.setCheckBytes(decoded.toBytes());
                    } else if (name.contains(Utils.decode("", 92))) {
                        MessageRecord.readKey(runner, core.senderKey);
                    } else {
                        core.addEntry(name.text(), value, valueType);
                    }
                    index++;
                    token.set(Utils.decode("", 77));
                    token.appendInt(index);
                    token.appendChar(']');
                }

                String rawInputFingerprint = core.getKind();
                String canonicalInputFingerprint = core.getType();
                StatusListener listener2 = this.listener;
                if (listener2 != null) {
                    listener2.onResult(rawInputFingerprint, canonicalInputFingerprint);
                }

                context.slotB.clear();
                Utils.decodeInto(lines.get(1), context.slotB);
                context.slotC.clear();
                Utils.decodeInto(lines.get(2), context.slotC);
                context.slotD.clear();
                Utils.decodeInto(lines.get(3), context.slotD);
                context.slotE.clear();
                Utils.decodeInto(lines.get(4), context.slotE);

                if (!context.core.isValid()) {
                    throw new ProtocolException(111, Utils.decode("", -88));
                }
                return;
            }
            TerminalSession state = new TerminalSession(this, this);
            state.pendingText = script;
            state.setHeld(true);
            try {
                state.loadFile();
            } catch (ProtocolException e) {
                throw new ProtocolException(101, Utils.decode("", 6));
            }
            stage = 1;
            throw new ProtocolException(116, Utils.decode("", 1173));
        }
        throw new ProtocolException(116, Utils.decode("", 163));
    }
}

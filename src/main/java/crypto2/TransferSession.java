/*
 * Keeps all session state in public fields and runs each operation in the same order: load key
 * parameters into the codec (configureCodec for the primary key, prepareKey for the write or read
 * key), resolve streams with openStreams, push the input through the codec or a signature engine,
 * then call closeStreams in a finally block. Input comes from a caller stream, otherwise a named
 * file, otherwise the in-memory inputBuffer. Output goes to a caller stream, otherwise a file,
 * otherwise a ByteArrayOutputStream whose bytes land in collectedOutput. digestEnabled switches
 * text decoding and encoding through StringDecoder, and handleProperty reads or sets most options
 * by name.
 */
package crypto2;

import app.StringDecoder;
import crypto.DataSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs keyed transforms, digests and signatures over input taken from a file,
 * a caller-supplied stream or an in-memory buffer, and writes the result to a
 * file, a caller-supplied stream or memory.
 */
public class TransferSession extends Defaults {
    /**
     * Each queue supplies key parameters when no certificate is used: primaryQueue for
     * configureCodec, requestQueue for prepareKey(true) and responseQueue for prepareKey(false).
     */
    public ByteQueue   primaryQueue = new ByteQueue(), requestQueue = new ByteQueue(), responseQueue = new ByteQueue();
    public Accumulator memoryBuffer = new Accumulator();
    /**
     * responseData holds the signature written by processStream and the value that verify and
     * processStream check against; requestData holds the digest built by streamInput.
     */
    public TextBuffer responseData = new TextBuffer(), requestData = new TextBuffer();
    /**
     * Passed to StringDecoder.algorithmName at the start of each operation to get the algorithm
     * label; the constructor sets it to 2.
     */
    public int                  encodingId;
    /**
     * Used by configureCodec only when primaryQueue reports that it uses a certificate.
     */
    public DataSource  primaryKey = null;
    /**
     * Used by prepareKey(false) when responseQueue uses a certificate.
     */
    public DataSource  readKey    = null;
    /**
     * Used by prepareKey(true) when requestQueue uses a certificate.
     */
    public DataSource  writeKey   = null;
    public CallbackSink progressListener = null;
    /**
     * When non-null before an operation these are caller streams; otherwise openStreams creates
     * them and closeStreams closes them and sets them back to null.
     */
    public InputStream  inputStream  = null;
    public OutputStream outputStream = null;
    /**
     * Paths as text; an empty buffer means no file is used for that side.
     */
    public TextBuffer inputFile = new TextBuffer(), outputFile = new TextBuffer();
    public Accumulator inputBuffer     = new Accumulator();
    public TextBuffer  collectedOutput = new TextBuffer();
    /**
     * totalBytes is the input size estimate from available(), or -1 if that call failed; both are
     * reset by every openStreams.
     */
    public long                  totalBytes, bytesDone;
    /**
     * When allowMissingOutput is false, openStreams refuses to overwrite an output file that
     * already exists.
     */
    public boolean                 allowMissingOutput, digestEnabled;
    public boolean gzipEnabled = false;
    /**
     * bufferSize is handed to each new CryptoDispatcher and overwritten by codec.getSize() after
     * keys load; priority is passed to signature and verify calls in stream mode.
     */
    public int                   bufferSize, priority;
    public boolean                 streamMode, checkCrc;
    public TextBuffer  requestHeader  = new TextBuffer();
    public TextBuffer  responseHeader = new TextBuffer();
    /**
     * Ownership flags set by openStreams: true means closeStreams closes that stream.
     */
    public boolean     closeInput     = false;
    public boolean     closeOutput    = false;
    /**
     * Decide whether caller-supplied streams are closed after an operation; both default to true.
     */
    public boolean                 keepInput, keepOutput;
    public CryptoDispatcher codec;

    /**
     * Creates a session bound to the supplied listener and metadata response.
     *
     * @param listener   progress callback (may be {@code null} or a
     *                   {@code CallbackSink}; other types are ignored)
     * @param metaResult passed on to the superclass
     */
    public TransferSession(Object listener, Object metaResult) {
        super(metaResult);
        if (listener instanceof CallbackSink) {
            // Listeners of any other type are ignored, so progress and error events go nowhere.
            progressListener = (CallbackSink)listener;
        }

        bufferSize = 1024;
        // bufferSize must be set before this line because the dispatcher takes it at construction.
        codec = new CryptoDispatcher(StringDecoder.providerName(StringDecoder.decode(-4, "")), bufferSize);
        priority = -1;
        checkCrc = true;
        keepInput = true;
        keepOutput = true;

        // Initialise collections and buffers.
        codec.reset();
        memoryBuffer.reset();

        primaryQueue.reset();
        requestQueue.reset();
        responseQueue.reset();
        requestData.clear();
        responseData.clear();
        inputBuffer.reset();
        collectedOutput.clear();
        inputFile.clear();
        outputFile.clear();
        // Both close flags are still false here, so this call closes nothing.
        closeStreams();

        // Apply defaults.
        encodingId = 2;
        gzipEnabled = false;
        allowMissingOutput = false;
        digestEnabled = false;
        streamMode = false;

        totalBytes = 0;
        bytesDone = 0;

        responseHeader.setText(StringDecoder.decode(33, ""));
    }

    /**
     * Hands the given bytes to the input buffer and clears the previous
     * digest result.
     *
     * @param data input bytes
     */
    public void appendInput(byte[] data) {
        // Clearing the old digest stops streamInput from reusing it once new input is present;
        // repeated calls append to inputBuffer rather than replacing it.
        requestData.clear();
        inputBuffer.append(data);
    }

    /** Enables or disables text encoding of the input and output data. */
    public void setDigestEnabled(boolean flag) { digestEnabled = flag; }
    /** Overrides the response header text. */
    public void setResponseHeader(String value) { responseHeader.setText(value); }
    /**
     * Assigns a property from the expression or, when the expression is bare,
     * returns the current value of the named property. Names not handled here
     * are passed to the superclass.
     */
    @Override
    public String handleProperty(ContentDisposition expression) throws ProtocolException {
        // Each branch follows one pattern: a bare expression returns the current value as text,
        // otherwise the value is assigned and the method returns an empty string.
        if (expression.nameEquals(StringDecoder.decode(15, ""))) {
            if (expression.bare) {
                return new StringBuilder().append(gzipEnabled).toString(); }
            gzipEnabled = expression.getBoolean(); }
        else if (expression.nameEquals(StringDecoder.decode(4, ""))) {
            if (expression.bare) {
                return new StringBuilder().append(streamMode).toString(); }
            streamMode = expression.getBoolean(); }
        else if (expression.nameEquals(StringDecoder.decode(63, ""))) {
            if (expression.bare) {
                return new StringBuilder().append(priority).toString(); }
            priority = expression.getInt(); }
        else if (expression.nameEquals(StringDecoder.decode(825, ""))) {
            if (expression.bare) {
                return new StringBuilder().append(bufferSize).toString(); }
            bufferSize = expression.getInt(); }
        else {
            // These two names are read-only; a non-bare expression for them falls through to the
            // later checks and usually reaches the superclass.
            if (expression.nameEquals(StringDecoder.decode(129, "")) && expression.bare) {
                return StringDecoder.decode(2655, ""); }
            if (expression.nameEquals(StringDecoder.decode(13, "")) && expression.bare) {
                return StringDecoder.decode(6, ""); }
            if (expression.nameEquals(StringDecoder.decode(5, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(keepInput).toString(); }
                keepInput = expression.getBoolean(); }
            else if (expression.nameEquals(StringDecoder.decode(-9, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(keepOutput).toString(); }
                keepOutput = expression.getBoolean(); }
            else if (expression.nameEquals(StringDecoder.decode(114, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(primaryQueue.size).toString(); }
                // One value sets the size of all three queues.
                primaryQueue.size = expression.getInt();
                responseQueue.size = expression.getInt();
                requestQueue.size = expression.getInt(); }
            else if (expression.nameEquals(StringDecoder.decode(6, ""))) {
                if (expression.bare) {
                    return super.handleProperty(expression);
                } else {
                    // The codec is rebuilt only when the flag actually changes; the new dispatcher
                    // has no parameters, which is not a problem because every operation loads its
                    // key before using the codec.
                    if (restrictedMode != expression.getBoolean()) {
                        super.handleProperty(expression);
                        codec = new CryptoDispatcher(StringDecoder.providerName(StringDecoder.decode(1325, "")), bufferSize);
                    }
                }
            } else if (expression.nameEquals(StringDecoder.decode(429, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(responseHeader.getText()).toString(); }
                setResponseHeader(expression.value); }
            else if (expression.nameEquals(StringDecoder.decode(1219, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(requestHeader.getText()).toString(); }
                requestHeader.setText(expression.value); }
            else if (expression.nameEquals(StringDecoder.decode(18, ""))) {
                if (expression.bare) {
                    return new StringBuilder().append(checkCrc).toString(); }
                checkCrc = expression.getBoolean(); }
            else {
                return super.handleProperty(expression); }
        }
        // Reached after any assignment.
        return "";
    }

    /**
     * Reads the whole input, decodes it from text when enabled, runs it
     * through the codec's {@code process} transform and writes the result.
     */
    public void compress() {
        if (restrictedMode) {
            // The transform is refused while the session is in restricted mode.
            throw new ProtocolException(StringDecoder.message("", 4)) ; }
        TextBuffer work = new TextBuffer();
        TextBuffer encoded = new TextBuffer();
        String transactionMsg =  StringDecoder.algorithmName(encodingId);
        TextBuffer envelope = new TextBuffer();

        // The envelope stays empty, passing an empty array to the codec, unless gzip is on and a
        // request header is set.
        if (gzipEnabled && requestHeader.length() > 0) {
            StringDecoder.decodeText(requestHeader.getText(), envelope);
        }

        // Keys are loaded before openStreams so a key error throws before any output file is
        // created.
        configureCodec();
        openStreams();
        try {
            readAllInto(work);

            // Text input is decoded to raw bytes before the transform.
            if (digestEnabled) {
                StringDecoder.decodeText(work.getText(), encoded);
                work.set(encoded.getBytes(), encoded.length());
                encoded.clear();
            }

            encoded.add(codec.process(work.getBytes(), gzipEnabled, envelope.getBytes(), transactionMsg, responseHeader.getText()));
            // The whole result is written in one call; the full input and output are held in
            // memory.
            outputStream.write(encoded.getBytes());
        } catch (IOException ex) {
            throw new ProtocolException(104,  StringDecoder.message("", 104) + ProtocolException.describe(ex));
        } catch (FormatException ex) {
            throw new ProtocolException(ex);
        } finally {
            closeStreams();
        }
    }

    /**
     * Reads the whole input, runs it through the codec's {@code encrypt}
     * transform, encodes the result as text when enabled and writes it.
     */
    public void decompress() {
        if (restrictedMode) {
            throw new ProtocolException(StringDecoder.decode(4, "")) ; }
        TextBuffer source;
        TextBuffer staging = new TextBuffer();
        source = staging;
        TextBuffer decoded = new TextBuffer();
        String txLabel =  StringDecoder.algorithmName(encodingId);
        TextBuffer envelope = new TextBuffer();

        if (gzipEnabled && requestHeader.length() > 0) {
            StringDecoder.decodeText(requestHeader.getText(), envelope);
        }

        // true selects the write key or requestQueue parameters.
        prepareKey(true);
        openStreams();

        try {
            readAllInto(source);

            decoded.add(codec.encrypt(source.getBytes(), gzipEnabled, envelope.getBytes(), txLabel, responseHeader.getText()));

            // Here text encoding is applied after the transform, the reverse of compress; source
            // is reused as scratch space for the raw result.
            if (digestEnabled) {
                source.set(decoded.getBytes(), decoded.length());
                decoded.clear();

                StringDecoder.encodeText(source.getBytes(), source.length(), decoded);
            }

            outputStream.write(decoded.getBytes());
        } catch (IOException ex) {
            // Read and write failures become code 104 carrying the cause's description.
            throw new ProtocolException(104,  StringDecoder.decode(-60, "") + ProtocolException.describe(ex));
        } catch (FormatException ex) {
            throw new ProtocolException(ex);
        } finally {
            closeStreams();
        }
    }

    /**
     * Advances the byte counter and notifies the registered progress listener.
     *
     * @param delta number of bytes processed since the last invocation
     */
    public void advanceProgress(long delta) {
        // Zero or negative deltas change nothing and send no event.
        if (delta <= 0) {
            return;
        }
        bytesDone += delta;
        int pct = -1;
        if (totalBytes > 0) {
            // For example, 3000 bytes done of a 2000-byte estimate gives 150, clamped to 100; if
            // totalBytes is 0 or -1, pct stays -1.
            pct = (int)(100L * bytesDone / totalBytes);
            if (pct > 100) {
                pct = 100;
            }
        }
        if (progressListener != null) {
            // The listener receives the running byte count and the percentage, or -1 when no size
            // estimate exists.
            progressListener.logCounter(bytesDone, pct);
        }
    }

    /** {@inheritDoc} — forwards the error to the registered listener, if any. */
    @Override
    public void onError(int severity, String message) {
        if (progressListener != null) {
            // Without a listener, errors are dropped.
            progressListener.logMessage(severity, message);
        }
    }

    /**
     * Loads the primary key parameters, taken from the primary certificate or
     * from the primary queue, into the codec.
     */
    public final void configureCodec() {
        boolean hasPrimary = primaryKey != null;
        // A certificate-based primary queue needs a primary key; otherwise code 102 is thrown.
        if (primaryQueue.usesCertificate() && !hasPrimary) {
            throw new ProtocolException(102,  StringDecoder.message("", 111)); }

        Packet params = new Packet();
        // The certificate is used only when both a key exists and the queue asks for it; otherwise
        // the queue fills the parameters.
        if (hasPrimary && primaryQueue.usesCertificate()) {
            params = loadKey(primaryKey, false); }
        else {
            primaryQueue.fill(params, true); }

        try {
            codec.setParameters(params);
        } catch (FormatException ex) {
            throw new ProtocolException(ex);
        }

        // The codec may change the working size once parameters are set, so the field is
        // refreshed.
        bufferSize = codec.getSize();
    }

    /**
     * @param preferRead true to load the write-key parameters;
     *                   false to load the read-key parameters
     */
    public final void prepareKey(boolean preferRead) {
        boolean hasRead = readKey != null, hasWrite = writeKey != null;
        // true uses requestQueue and writeKey, false uses responseQueue and readKey; each throws
        // code 102 if its queue needs a certificate that is missing.
        if (preferRead && requestQueue.usesCertificate() && !hasWrite) {
            throw new ProtocolException(102,  StringDecoder.message("", 4)); }
        if (!preferRead && responseQueue.usesCertificate() && !hasRead) {
            throw new ProtocolException(102,  StringDecoder.message("", 151)); }

        Packet params = new Packet();
        if (preferRead) {
            if (hasWrite && requestQueue.usesCertificate()) {
                params = loadKey(writeKey, true);
            } else {
                requestQueue.fill(params, true); }
        } else if (hasRead && responseQueue.usesCertificate()) {
            params = loadKey(readKey, true);
        } else {
            responseQueue.fill(params, true); }

        try {
            codec.setParameters(params);
        } catch (FormatException ex) {
            throw new ProtocolException(ex); }

        // The working size is refreshed from the codec, as in configureCodec.
        bufferSize = codec.getSize();
    }

    /** Digests the input into the request data, encoding it as text when enabled. */
    public final void streamInput() {
        // With no input source, an existing digest is kept and the method returns; with neither
        // input nor digest it throws code 113.
        if (inputFile.length() <= 0 && inputBuffer.size() <= 0 && inputStream==null) {
            if (requestData.length() <= 0)
                throw new ProtocolException(113,  StringDecoder.message("", 8));
            return;
        }
        TextBuffer target= requestData;
        String txLabel =  StringDecoder.algorithmName(encodingId);

        // Input is read in 256 KiB chunks.
        byte[] scratch = new byte[262144];
        byte[] bytes = scratch;
        openStreams();
        BufferedTransform cipher;
        int n;
        try {
            cipher = CryptoUtil.getCipher(txLabel);
            while ((n = inputStream.read(bytes)) > 0) {
                // Each chunk is fed as non-final and progress advances by its length.
                StringDecoder.digestChunk(cipher, bytes, n, false, target);
                advanceProgress(n);
            }
            // A final call with an empty array and the flag set to true completes the digest.
            StringDecoder.digestChunk(cipher, Defaults.EMPTY, 0, true, target);
        } catch (IOException ex) {
            throw new ProtocolException(104,  StringDecoder.decode(351, "") + ProtocolException.describe(ex)) ;
        } catch (FormatException ex) {
            // Digest format errors map to code 106, unlike the other methods, which rethrow them
            // unchanged.
            throw new ProtocolException(106,  ProtocolException.describe(ex)) ;
        } finally {
            closeStreams();
        }

        // Replace the digest with its text form if requested.
        if (digestEnabled) {
            TextBuffer md = new TextBuffer();
            StringDecoder.encodeText(requestData.getBytes(), requestData.length(), md);
            requestData.set(md.getBytes(), md.length());
        }
    }

    /**
     * Signs the input into the response data when {@code encrypt} is true,
     * otherwise checks the input against the response data.
     *
     * @return the check result; always false when signing
     */
    public final boolean processStream(boolean encrypt) {
        BlockEngine operator = (BlockEngine) codec.engine;
        String txLabel = StringDecoder.algorithmName(encodingId);
        byte bs[] = new byte[262144];
        byte[] scratch = bs;

        // Signing loads the primary key and clears the old signature; checking loads the read key
        // and needs an existing signature, or throws code 124.
        if (encrypt) {
            configureCodec();
            responseData.clear(); }
        else {
            prepareKey(false);
            if (responseData.length() <= 0) {
                throw new ProtocolException(124,  StringDecoder.decode(4, "")); }}

        // All three input sources empty means nothing to sign or check.
        if (inputFile.length() <= 0 && inputBuffer.size() <= 0 && inputStream==null)
            throw new ProtocolException(113,  StringDecoder.decode(40, ""));

        openStreams();
        int n;
        try {
            // Only stream mode passes the priority; otherwise -1 is passed.
            if (streamMode) {
                operator.initSignature(txLabel, encrypt, true, priority);
            } else {
                operator.initSignature(txLabel, encrypt, false, -1);
            }
            while ((n = inputStream.read(scratch)) > 0) {
                operator.update(scratch, 0, n);
            }

            if (encrypt) {
                if (digestEnabled) {
                    responseData.setText(Base64Utils.encodeAsciiString(operator.sign()));
                } else
                    responseData.setBytes(operator.sign());
            } else {
                // The check result is returned directly; the finally block still closes the
                // streams.
                return digestEnabled? operator.verify(Base64Utils.transformEncodedString(responseData.getText())) : operator.verify(responseData.getBytes()); }
        }catch (FormatException ex) {
            throw new ProtocolException(ex);
        } catch (IOException ex) {
            throw new ProtocolException(104,  StringDecoder.decode(52, "") + ProtocolException.describe(ex));
        } finally {
            closeStreams();
        }
        // Reached only after signing.
        return false;
    }

    /**
     * Converts a certificate into key parameters and prepares them for use.
     *
     * @param cert source certificate
     * @param pub  flag passed on to the certificate conversion
     * @return initialised key parameter object
     */
    public final Packet loadKey(DataSource cert, boolean pub) {
        try {
            // Any failure in conversion or padding is reported as code 121 without the original
            // cause.
            Packet params = (Packet)CertificateUtils.toRsaKeyParams(cert, pub);
            CryptoUtil.padKeyData(params);
            return params;
        } catch (Exception ex) {
            throw new ProtocolException(121,  StringDecoder.message("", 589));
        }
    }

    /** Resolves the input and output streams for the current operation. */
    public final void openStreams() {
        // Counters are reset per operation, so progress percentages are per run.
        bytesDone = 0;
        totalBytes = 0;

        // Refuse to replace an existing output file unless allowed.
        if (outputStream == null && outputFile.length() > 0 && !this.allowMissingOutput && StringDecoder.fileExists(outputFile.getText())) {
            throw new ProtocolException(111,   StringDecoder.decode(1, "") ); }

        closeOutput = false;
        closeInput = false;
        // A caller stream is closed after the operation exactly when keepInput is true; a stream
        // created here is always closed.
        if (inputStream == null) {
            closeInput = true;
            if (inputFile.length() > 0) {
                try {
                    inputStream = new FileInputStream(inputFile.getText());
                } catch (FileNotFoundException ex) {
                    throw new ProtocolException(305,  StringDecoder.decode(-61, "") + ProtocolException.describe(ex)); }}
            else {
                // The buffer's current bytes are wrapped, so an empty buffer yields empty input.
                inputStream = new ByteArrayInputStream(inputBuffer.toByteArray()); }
        } else {
            closeInput = keepInput; }

        try {
            // For file and byte-array streams available() gives the remaining byte count; a
            // failure sets -1, which later disables percentages.
            totalBytes = inputStream.available();
        } catch (Exception ex) {
            totalBytes = -1; }

        if (outputStream == null) {
            closeOutput = true;
            if (outputFile.length() > 0) {
                try {
                    outputStream = new FileOutputStream(outputFile.getText());
                } catch (FileNotFoundException ex) {
                    throw new ProtocolException(306,  StringDecoder.decode(4, "") + ProtocolException.describe(ex)); }}
            else {
                // The output is collected in memory and copied to collectedOutput when closed.
                outputStream = new ByteArrayOutputStream(); }
        } else {
            closeOutput = keepOutput; }
    }

    /** Closes the streams owned by this session, if any. */
    public final void closeStreams() {
        try {
            // Closed streams are set to null so the next openStreams creates fresh ones; kept
            // caller streams stay set and are reused.
            if (closeInput && inputStream != null) {
                inputStream.close();
                inputStream = null; }
            if (closeOutput && outputStream != null) {
                if (outputStream instanceof ByteArrayOutputStream) {
                    // The bytes are copied before closing so memory output survives the stream.
                    collectedOutput.setBytes(((ByteArrayOutputStream)outputStream).toByteArray()); }
                outputStream.close();
                outputStream = null; }
        } catch (IOException ex) {
            // Any close failure becomes code 304.
            throw new ProtocolException(304,  StringDecoder.message("", 132) ); }
    }

    /** Checks the request data against the response data with the read key. */
    public final boolean verify() {
        String transactionMsg =  StringDecoder.algorithmName(encodingId);
        TextBuffer workspace = new TextBuffer();
        TextBuffer envelope = new TextBuffer();

        // Loads the read key or responseQueue parameters before comparing.
        prepareKey(false);

        // Without a stored signature this throws code 124.
        if (responseData.length() > 0) {
            // Decode the text forms, or copy the raw bytes.
            if (digestEnabled) {
                // With text encoding on, both the signature and the digest are decoded from text;
                // otherwise their raw bytes are copied.
                StringDecoder.decodeText(responseData.getText(), envelope);
                StringDecoder.decodeText(requestData.getText(), workspace); }
            else {
                workspace.set(requestData.getBytes(), requestData.length());
                envelope.set(responseData.getBytes(), responseData.length()); }

            try {
                // streamMode, priority and checkCrc are passed straight to the codec.
                return codec.verify(workspace.getBytes(), transactionMsg, envelope.getBytes(), streamMode, priority, checkCrc);
            } catch (FormatException ex) {
                throw new ProtocolException(ex); }}
        else {
            throw new ProtocolException(124,  StringDecoder.decode(52, "")); }
    }

    /** Drains the input stream into the supplied buffer. */
    public final void readAllInto(TextBuffer target) throws IOException {
        // openStreams must run first because inputStream is read directly; data is appended in 256
        // KiB chunks until read returns no bytes.
        byte[] buffer = new byte[262144];
        int n;
        while ((n = inputStream.read(buffer)) > 0) {
            target.append(buffer, n);
    }}
}

/*
 * Holds the state of one cryptographic session: key material in three BufferState slots, many
 * TextBuffer parameters and the input and output streams, all driven through a BackendProxy
 * engine. handleProperty is the string-keyed entry point that reads or writes these fields. Before
 * an operation, prepareInput or prepareStream picks the key source, sets the engine's algorithm id
 * from it and registers it with the engine. transformData, transformStreams, pipeToBuffer and the
 * two verify methods then run the operation. openStreams and closeStreams bracket every streamed
 * operation, and stream ownership decides what gets closed.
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

public class CipherSession extends Defaults {

	/**
	 * Converts a certificate source into a Block, wrapping any failure as a ProtocolException with
	 * code 121; the original exception is not attached as a cause.
	 */
	public static Block toCryptoResult(final DataSource cert) {
		try {
			return (Block) CertificateUtils.toEcKeyParams(cert);
		} catch (Exception e) {
			throw new ProtocolException(121, StringDecoder.decode("", -18));
		}
	}
	
	/**
	 * Backend that does the actual work; its target is cast to CryptoEngine or BlockEngine
	 * depending on the operation, and handleProperty can replace the proxy.
	 */
	public BackendProxy engine;
	
	/**
	 * The algorithm id is stored as the engine's size, so it lives on the current engine and is
	 * lost if the engine is replaced.
	 */
	public void setAlgorithmId(int value) {
		engine.setSize(value);
	}
		
	public int getAlgorithmId() {
		return engine.getSize();
	}
	
	/**
	 * Accepts key text; when its first two characters pass StringDecoder.isValidChar, the value is
	 * decoded into bytes and installed on a freshly reset engine before the key block is read
	 * back.
	 */
	public void applyKey(final String value) {
		TextBuffer buffer = new TextBuffer();
		buffer.setText(value);
		
		// A value shorter than two characters, or one failing the check, skips installation, and
		// the currently held key is then distributed as is.
		if (buffer.length() >= 2 && StringDecoder.isValidChar(buffer.charAt(0)) && StringDecoder.isValidChar(buffer.charAt(1))) {
			buffer.clear();
			StringDecoder.decodeInto(value, buffer);
			engine.reset();
			engine.ensureAvailable();
			((CryptoEngine) engine.target).setEncodedKey(buffer.getBytes());
		}
		
		try {
			// Spreads the acquired key block into the three slots; the primary slot is updated
			// only when the block carries a non-empty secretX, and only that copy passes true to
			// copyFrom.
			Block data = engine.acquire(true);
			if (data.secretX != null && data.secretX.length > 0)
				primaryInput.primary.copyFrom(data, true);
			secondaryInput.primary.copyFrom(data, false);
			tertiaryInput.primary.copyFrom(data, false);
		} catch (FormatException e) {
			throw new ProtocolException(e);
		}
	}
	
	/**
	 * Extracts key bytes from the engine, transforms them in place in digestBuf and returns the
	 * text; digestBuf is shared, so each call overwrites the previous result.
	 */
	public String computeDigest(boolean primary, boolean secret) {
		engine.ensureAvailable();
		digestBuf.setBytes(((CryptoEngine) engine.target).extractKeyBytes(primary, secret));
		StringDecoder.applyTo(digestBuf.getBytes(), digestBuf.length(), digestBuf);
		return digestBuf.getText();
	}

	/**
	 * Three key slots: primary feeds prepareInput, secondary is the verification key for
	 * prepareStream(false), and tertiary is used by transformData and prepareStream(true).
	 */
	public BufferState primaryInput;
	public BufferState secondaryInput;
	public BufferState tertiaryInput;

	public TextBuffer signatureBuf;
	public TextBuffer dataBuf;
	public TextBuffer resultBuf;
	public int algorithm;
	public int variant;
	public boolean armored;
	public TextBuffer keyBuf;
	public int offset;
	public int flags;
	public TextBuffer nonceBuf;
	public int securityLevel;
	public int blockSize;
	public int padding;
	
	public TextBuffer outputBuf;
	
	/**
	 * Receives progress and error callbacks; it stays null unless the constructor's first argument
	 * implements ParamSink.
	 */
	public ParamSink listener = null;
	
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	/**
	 * Ownership flags decide whether closeStreams closes and clears the matching stream;
	 * openStreams sets them on every call.
	 */
	public boolean ownsInputStream = false;
	public boolean ownsOutputStream = false;
	public TextBuffer outputPath;
	public boolean closeInput;
	
	public TextBuffer inputPath;
	public TextBuffer inputBytes;
	
	/**
	 * Progress counters reset by openStreams; totalBytes is -1 when the input size could not be
	 * determined.
	 */
	public long totalBytes;
	public long processedBytes;
	
	public DataSource inputSource = null;
	public DataSource outputSource = null;
	
	public boolean verbose;
	public boolean checked;
	public boolean strictMode;
	public int priority;
	
	public TextBuffer headerBuf;
	public TextBuffer saltBuf;
	public TextBuffer ivBuf;
	public TextBuffer rawBuf;
	public TextBuffer sideBuf;
	public TextBuffer digestBuf;
	
	public TextBuffer finalBuf;
	public TextBuffer partBufA;
	public TextBuffer partBufB;
	public TextBuffer partBufC;
	public TextBuffer partBufD;
	public TextBuffer partBufE;
	public TextBuffer extraBufA;
	public TextBuffer extraBufB;	
	
	/**
	 * Allocates every buffer, then sets defaults: blockSize 256, padding 0, flags 2, securityLevel
	 * 2, variant 1, algorithm 2, verbose and closeInput on, and armored, checked and strictMode
	 * off.
	 */
	public CipherSession(Object cb, Object settings) {
		super(settings);
		primaryInput = new BufferState();
		secondaryInput = new BufferState();
		tertiaryInput = new BufferState();
		signatureBuf = new TextBuffer();
		dataBuf = new TextBuffer();
		resultBuf = new TextBuffer();
		keyBuf = new TextBuffer();
		nonceBuf = new TextBuffer();
		outputBuf = new TextBuffer();
		outputPath = new TextBuffer();
		inputPath = new TextBuffer();
		inputBytes = new TextBuffer();
		headerBuf = new TextBuffer();
		saltBuf = new TextBuffer();
		ivBuf = new TextBuffer();
		rawBuf = new TextBuffer();
		sideBuf = new TextBuffer();
		digestBuf = new TextBuffer();
		finalBuf = new TextBuffer();
		partBufA = new TextBuffer();
		partBufB = new TextBuffer();
		partBufC = new TextBuffer();
		partBufD = new TextBuffer();
		partBufE = new TextBuffer();
		extraBufA = new TextBuffer();
		extraBufB = new TextBuffer();
		// Any other callback type is ignored, so progress and errors are then not reported.
		if (cb instanceof ParamSink)
			listener = (ParamSink)cb;

		saltBuf.clear();
		headerBuf.clear();
		ivBuf.clear();
		sideBuf.clear();
		rawBuf.clear();
		partBufA.clear();
		partBufB.clear();
		partBufC.clear();
		partBufD.clear();
		partBufE.clear();
		finalBuf.clear();
		
		priority = 0;
		blockSize = 256;
		padding = 0;
		verbose = true;
		closeInput = true;
		strictMode = false;
		
		engine = new BackendProxy(StringDecoder.decodeText(StringDecoder.decode("", 731)));
		// setEncryptMode(false) passes true to applyFlag and leaves the engine not closed, so
		// decrypt mode is the starting state.
		setEncryptMode(false);
		engine.reset();
		primaryInput.resetAll();
		secondaryInput.resetAll();
		tertiaryInput.resetAll();
		dataBuf.clear();
		signatureBuf.clear();
		resultBuf.clear();
		inputBytes.clear();
		inputPath.clear();
		outputPath.clear();
		keyBuf.clear();
		engine.setEnabled(false);
		closeStreams();
		
		offset = 0;
		flags = 2;
		nonceBuf.setText(StringDecoder.decodeIndexed(987, ""));
		securityLevel = 2;
		variant = 1;
		algorithm = 2;  // Default algorithm
		
		totalBytes = 0;
		processedBytes = 0;
		armored = false;
		checked = false;
	}
	
	/**
	 * Each branch reads when cmd.bare is set and returns the value as a string, otherwise writes
	 * and returns an empty string; unmatched names go to the superclass.
	 */
	@Override
	public String handleProperty(ContentDisposition cmd) throws ProtocolException {
		String result = "";
		if (cmd.nameEquals(StringDecoder.decodeIndexed(155, ""))) {
			if (cmd.bare)
				result = "" + verbose;
			else 
				verbose = cmd.getBoolean();
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(3, ""))) {
			if (cmd.bare)
				result = "" + closeInput;
			else
				closeInput = cmd.getBoolean();
		} else if (cmd.bare && cmd.nameEquals(StringDecoder.decodeIndexed(74, ""))) {
			String value = "";
			// Maps the engine's algorithm id to a name; ids outside the listed ones return an
			// empty string.
			int mode = getAlgorithmId();
			if (mode == 0)
				value = StringDecoder.decode("", 2);
			else if (mode == 1)
				value = StringDecoder.decode("", 175);
			else if (mode == 2)
				value = StringDecoder.decode("", 65);
			else if (mode == 3 || mode == 5)
				value = StringDecoder.decode("", 21);
			else if (mode == 4 || mode == 6)
				value = StringDecoder.decode("", 3);
			else if (mode == 10)
				value = StringDecoder.decode("", 4);
			else if (mode == 9)
				value = StringDecoder.decode("", 5);
			else if (mode == 8)
				value = StringDecoder.decode("", -66);
			else if (mode == 7)
				value = StringDecoder.decode("", 5);
			return "" + value;
		} else if (cmd.bare && cmd.nameEquals(StringDecoder.decodeIndexed(4, ""))) {
			// Returns a size in bits as keySizeOf times 8, for example 32 gives 256, except that
			// id 2 always reports 521.
			int keyLen= Block.keySizeOf(getAlgorithmId());
			return "" + (getAlgorithmId() == 2 ? 521 : keyLen * 8);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(6, ""))) {
			if (cmd.bare)
				result = "" + headerBuf.getText();
			else
				headerBuf.setText(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(76, ""))) {
			if (cmd.bare)
				result = "" + saltBuf.getText();
			else
				saltBuf.setText(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(189, ""))) {
			if (cmd.bare)
				result = "" + rawBuf.getText();
			else
				rawBuf.setText(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(48, ""))) {
			if (cmd.bare) {
				TextBuffer buffer = new TextBuffer();
				StringDecoder.applyTo(ivBuf.getBytes(), ivBuf.length(), buffer);
				result = "" + buffer.getText();
			} else
				setRawText(cmd.value, ivBuf);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(105, "")) && !cmd.bare) {
			setRawText(cmd.value, sideBuf);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(43, "")) && !cmd.bare) {
			setRawText(cmd.value, ivBuf);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(1551, ""))) {
			// Both this branch and the next call applyKey when written; when read, they differ
			// only in the second flag passed to computeDigest.
			if (cmd.bare) {
				boolean computeKeyA = false;
				boolean computeKeyB = false;
				result = "" + computeDigest(computeKeyA, computeKeyB);
			} else
				applyKey(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(119, ""))) {
			if (cmd.bare) {
				boolean computeKeyA = false;
				boolean computeKeyB = true;				
				result = "" + computeDigest(computeKeyA, computeKeyB);
			} else
				applyKey(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(86, ""))) {
			// A write takes effect only when the requested value differs from
			// Defaults.useOperator; the engine is then rebuilt and the encrypt mode applied again,
			// so earlier engine state is lost.
			if (cmd.bare)
				result = super.handleProperty(cmd);
			else if (Defaults.useOperator != cmd.getBoolean()) {
				super.handleProperty(cmd);
				engine = new BackendProxy(StringDecoder.decodeText(StringDecoder.decodeIndexed(1855, "")));
				setEncryptMode(Defaults.useOperator || mode == 0);
			}
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(95, "")) && !cmd.bare)
			setRawText(cmd.value, partBufA);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(152, "")) && !cmd.bare)
			setRawText(cmd.value, partBufB);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(72, "")) && !cmd.bare)
			setRawText(cmd.value, partBufC);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(34, "")) && !cmd.bare)
			setRawText(cmd.value, partBufD);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(931, "")) && !cmd.bare)
			setRawText(cmd.value, partBufE);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(6, ""))) {
			if (cmd.bare)
				result = finalBuf.getText();
			else
				finalBuf.setText(cmd.value);
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(121, ""))) {
			if (cmd.bare)
				result = "" + mode;
			else {
				// The mode is stored inverted: writing true selects decrypt mode through
				// setEncryptMode(false).
				setEncryptMode(!cmd.getBoolean());
				super.handleProperty(cmd);
			}
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(73, ""))) {
			if (cmd.bare)
				result = "" + priority;
			else
				priority = cmd.getInt();
		} else if (!cmd.bare && cmd.nameEquals(StringDecoder.decodeIndexed(-26, "")))
			setRawText(cmd.value, extraBufA);
		else if (!cmd.bare && cmd.nameEquals(StringDecoder.decodeIndexed(1421, "")))
			setRawText(cmd.value, extraBufB);
		else if (cmd.nameEquals(StringDecoder.decodeIndexed(25, ""))) {
			if (cmd.bare)
				result = "" + engine.isReadOnly();
			else {
				boolean value = cmd.getBoolean();
				engine.setReadOnly(value);
			}
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(3, ""))) {
			if (cmd.bare)
				result = "" + blockSize;
			else
				blockSize = cmd.getInt();
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(56, ""))) {
			if (cmd.bare)
				result = "" + padding;
			else
				padding = cmd.getInt();
		} else if (!cmd.bare && cmd.nameEquals(StringDecoder.decodeIndexed(1595, ""))) {
			// Decodes the value like setRawText and hands the bytes to the engine target as
			// extraData.
			TextBuffer buffer = new TextBuffer();
			setRawText(cmd.value, buffer);
			engine.ensureAvailable();
			((CryptoEngine) engine.target).extraData = buffer.getBytes();
		} else if (cmd.nameEquals(StringDecoder.decodeIndexed(1197, ""))) {
			if (cmd.bare)
				result = "" + strictMode;
			else
				strictMode = cmd.getBoolean();
		} else
			result = super.handleProperty(cmd);
		return result;
	}
	
	/**
	 * Ready means the engine is enabled; pipeToBuffer uses this to decide whether the id 3 and 4
	 * overrides apply.
	 */
	public boolean isReady() {
		return engine.isEnabled();
	}
	
	public void setEncryptMode(final boolean value) {
		applyFlag(!value);
		engine.setClosed(value);
	}
	
	/**
	 * Adds the block size to processedBytes and reports a percentage capped at 100, or -1 when the
	 * total is unknown; for example 250 of 1000 bytes gives 25, and non-positive sizes are
	 * ignored.
	 */
	public void reportProgress(long blockSize) {
		if (blockSize <= 0)
			return;
		
		processedBytes += blockSize;
		int percent = -1;
		
		if (totalBytes > 0) {
			long ratio = processedBytes * 100;
			percent = (int)(ratio / totalBytes);
			if (percent > 100)
				percent = 100;
		}
		ParamSink cb = listener;
		if (cb != null) 
			cb.setLimit(processedBytes, percent);
	}

	/**
	 * Error codes and messages go to the listener only; without one they are dropped here.
	 */
	@Override
	public void onError(int code, String value) {
		ParamSink cb = listener;
		if (cb != null) 
			cb.setOption(code, value);
	}

	/**
	 * Compute the data transformation.
	 * @throws ProtocolException If the operation fails for any reason.
	 */
	public void transformData() throws ProtocolException {
		// Requires a tertiary key; the primary side is registered first through prepareInput, then
		// the tertiary key is copied into data.
		Block data = null;
		data = new Block();
		prepareInput();
		
		byte[] result;
		if (!tertiaryInput.isIdle()) {
			tertiaryInput.storeTo(data, false);
			
			try {
				// Variant 13 combines finalBuf with the five part buffers; any other variant
				// derives from header and salt, or from raw and side buffers when the variant is
				// 12, always together with ivBuf.
				if (variant == 13)
					result = engine.compute(data, finalBuf.getText(), partBufA.getBytes(), partBufB.getBytes(), partBufC.getBytes(), partBufD.getBytes(), partBufE.getBytes());
				else
					result = engine.derive(data, variant, variant == 12 ? rawBuf.getBytes() : headerBuf.getBytes(), variant == 12 ? sideBuf.getBytes() : saltBuf.getBytes(), ivBuf.getBytes());
			} catch (FormatException e) {
				throw new ProtocolException(e);
			}
			resultBuf.setBytes(result);
			// With armored set, the result is transformed in place through StringDecoder.applyTo.
			if (armored)
				StringDecoder.applyTo(resultBuf.getBytes(), resultBuf.length(), resultBuf);
		} else
			throw new ProtocolException(102, StringDecoder.decode("", 6));
	}
	
	/**
	 * Prepare the cipher for use with the input certificate.
	 * @throws ProtocolException If the input certificate is not ready.
	 */
	public final void prepareInput() {
		// Uses the certificate source only when one is set and the primary slot is idle; otherwise
		// the primary slot is copied, and it must not be in the not-closed state when no source
		// exists.
		Block data = null;
		boolean t = inputSource!=null;
		if ((!t) && primaryInput.isNotClosed())
			throw new ProtocolException(102, StringDecoder.decodeIndexed(101, ""));
		
		data = new Block();
		
		if (t && primaryInput.isIdle()) {
			data = toCryptoResult(inputSource);
			// The algorithm id follows whichever key was chosen, so later getAlgorithmId calls
			// reflect this key.
			setAlgorithmId(data.keyType);
		} else {
			data.copyFrom(primaryInput.primary, true);
			setAlgorithmId(primaryInput.getMode());
		}
		
		try {
			engine.register(data);
		} catch (FormatException e) {
			throw new ProtocolException(e);
		}
	}
	
	/**
	 * Prepare the cipher for use with the target certificate.
	 * @param signOrVerify If <b>true</b> use the third key source, otherwise 
	 * the second one or the output certificate.
	 * @throws ProtocolException If the target certificate is not ready.
	 */
	public final void prepareStream(boolean signOrVerify) {
		Block data = null;
		// With signOrVerify the tertiary slot must be non-idle; without it, either an output
		// certificate or a non-idle secondary slot must exist.
		boolean t = outputSource != null;
		
		if (signOrVerify && this.tertiaryInput.isIdle())
			throw new ProtocolException(102, StringDecoder.decodeIndexed(6, ""));
		
		if (!signOrVerify && !t && this.secondaryInput.isIdle())
			throw new ProtocolException(102, StringDecoder.decodeIndexed(3, ""));
		
		data = new Block();
		if (signOrVerify) {
			data.copyFrom(tertiaryInput.primary, false);
			setAlgorithmId(tertiaryInput.getMode());
		} else {
			if (t && secondaryInput.isIdle()) {
				data = toCryptoResult(outputSource);
				setAlgorithmId(data.keyType); 
			} else {
				data.copyFrom(secondaryInput.primary, false);
				setAlgorithmId(secondaryInput.getMode());
			}
		}			
		
		try {
			engine.register(data);
		} catch (FormatException e) {
			throw new ProtocolException(e);
		}
	}
	
	/**
	 * Read the input into the data buffer, unless no input is given and the data
	 * buffer is already filled.
	 */
	public final void setupSource() {
		// Any of a path, inline bytes or a supplied stream causes dataBuf to be refilled through
		// pipeToBuffer; only when none is given is an existing non-empty dataBuf accepted.
		if (inputPath.length() > 0 || inputBytes.length() > 0 || inputStream != null) {
			pipeToBuffer(dataBuf);
			if (armored)
				StringDecoder.applyTo(dataBuf.getBytes(), dataBuf.length(), dataBuf);		
		} else if (dataBuf.length() <= 0)
			throw new ProtocolException(113, StringDecoder.decode("", 3465));
	}
	
	/**
	 * Compute a data signature, or verify it.
	 * @param sign If <b>true</b> signature computation otherwise signature verification.
	 * @throws ProtocolException If any part of the operation fails.
	 */
	public final boolean transformStreams(boolean sign) {
		// Streams input through the block engine in 262144-byte chunks; when signing, the
		// signature lands in signatureBuf and the method returns false, and when verifying, it
		// returns the verify result.
		BlockEngine fr = (BlockEngine)engine.target;
		String algid = StringDecoder.decodeAlgorithm(algorithm);
		byte[] b = new byte[262144];
		int test = 0;
		if (sign) {
			prepareInput();
			signatureBuf.clear();
		} else {
			prepareStream(false);
			// Verification needs a signature already present, and an armored one is base64-decoded
			// before the check.
			if (signatureBuf.length() <= 0)
				throw new ProtocolException(124, StringDecoder.decode("", 30));
		}
		
		if (inputPath.length() <= 0 && inputBytes.length() <= 0 && inputStream == null)
			throw new ProtocolException(113, StringDecoder.decode("", 2867));
		
		// Streams are opened only after the key is registered, and the finally block always closes
		// them, even on failure.
		openStreams();
		try {
			fr.initSignature(algid, sign, false, -1);
			while ((test = inputStream.read(b)) > 0)
				fr.update(b, 0, test);
			
			if (sign) {
				if (armored)
					signatureBuf.setText(Base64Utils.encodeAsciiString(fr.sign()));
				else
					signatureBuf.setBytes(fr.sign());
			} else {
				if (armored)
					return fr.verify(Base64Utils.transformEncodedString(signatureBuf.getText()));
				else
					return fr.verify(signatureBuf.getBytes());
			}
		} catch (FormatException e) {
			throw new ProtocolException(e);
		} catch (IOException e) {
			throw new ProtocolException(104, StringDecoder.decode("", 82) + ProtocolException.describe(e));
		} finally {
			closeStreams();
		}							
			
		return false;
	}
	
	/**
	 * Prepare the streams for cryptographic operation, for the most part a convenience
	 * method.
	 */
	public final void openStreams() {
		// Resets progress, checks the output path unless checked is set or a stream was supplied,
		// and opens missing streams from paths or inline bytes.
		processedBytes = 0;
		totalBytes = 0;
		
		if (outputStream == null && outputPath.length() > 0 && !checked && StringDecoder.isUnsafePath(outputPath.getText())) 
			throw new ProtocolException(111, StringDecoder.decode("", 5));
		
		// Streams created here are always owned; for supplied streams, input ownership follows
		// verbose and output ownership follows closeInput.
		ownsInputStream = ownsOutputStream = false;
		boolean useFile = false;
		if (inputStream == null) {
			ownsInputStream = true;
			if (inputPath.length() > 0) {
				useFile = true;
				try {
					inputStream = new FileInputStream(inputPath.getText());
				} catch (FileNotFoundException e) {
					throw new ProtocolException(305, StringDecoder.decode("", 441) + ProtocolException.describe(e));
				}
			} else
				inputStream = new ByteArrayInputStream(inputBytes.getBytes());
		} else
			ownsInputStream = verbose;
		
		// The size comes from the file for path input, otherwise from available(), which for a
		// byte array is its full length; a failure leaves -1.
		try {
			if (useFile)
				totalBytes = StringDecoder.fileSize(inputPath.getText());
			else
				totalBytes = inputStream.available();
		}
		catch (Exception e) {
            totalBytes = -1;
		}
		
		if (outputStream == null) {
			ownsOutputStream = true;
			if (outputPath.length() > 0) {
				try {
					outputStream = new FileOutputStream(outputPath.getText());
					
				} catch (FileNotFoundException e) {
					throw new ProtocolException(306, StringDecoder.decode("", 180) + ProtocolException.describe(e));
				}
			} else
				outputStream = new ByteArrayOutputStream();
		} else
			ownsOutputStream = closeInput;
	}
	
	/**
	 * When the owned output is an in-memory stream, its bytes are copied into outputBuf before
	 * closing, so outputBuf holds the output of such runs.
	 */
	public final void closeStreams() {
		try {
			if (ownsInputStream && inputStream != null) {
				inputStream.close();
				inputStream = null;				
			}
			if (ownsOutputStream && outputStream != null) {
				if (outputStream instanceof ByteArrayOutputStream)
					outputBuf.setBytes(((ByteArrayOutputStream)outputStream).toByteArray());
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			throw new ProtocolException(304, StringDecoder.decode("", 3));
		}
	}
	
	/**
	 * Pass the data of the object's input stream through the transform selected by
	 * the algorithm and save the result to a text buffer, closing the object's stream.
	 * @param field The target field as a text object.
	 * @throws ProtocolException If there is an IO problem reading or writing the stream.
	 */
	public final void pipeToBuffer(TextBuffer field) {
		BufferedTransform e = null;
		String algid = "";
		// Cipher ids 3 and 4 override the choice only while the engine is ready; otherwise the
		// algorithm field selects the cipher, and unknown values give an empty id.
		int keyMode = getAlgorithmId();
		if (keyMode == 3 && isReady())
			algid = StringDecoder.decodeIndexed(0xffffffcd, "");
		else if  (keyMode == 4 && isReady())
			algid = StringDecoder.decodeIndexed(0xc1, "");
		else switch (algorithm) {
			case 0:
				algid = StringDecoder.decodeIndexed(0xffffffeb, "");
				break;
			case 1:
				algid = StringDecoder.decodeIndexed(0x121, "");
				break;
			case 2:
				algid = StringDecoder.decodeIndexed(0x5, "");
				break;
			case 3:
				algid = StringDecoder.decodeIndexed(0x6, "");
				break;
			case 4:
				algid = StringDecoder.decodeIndexed(0x51, "");
				break;
			case 5:
				algid = StringDecoder.decodeIndexed(0x7, "");
				break;
			case 6:
				algid = StringDecoder.decodeIndexed(0x30, "");
				break;
			case 7:
				algid = StringDecoder.decodeIndexed(0x339, "");
				break;
			case 8:
				algid = StringDecoder.decodeIndexed(0x6, "");
				break;
			case 9:
				algid = StringDecoder.decodeIndexed(0x44, "");
				break;
			default:
				algid = "";
				break;
		}
		byte[] b = new byte[262144];
		int test = 0;
			
		openStreams();
		try {			
			e = CryptoUtil.getCipher(algid);
			// Each chunk is fed without the final flag and counted for progress; the closing call
			// with an empty array and the final flag flushes the transform into field.
			while ((test = inputStream.read(b)) > 0) {
				if (test > 0)
					StringDecoder.feedBlock(e, b, test, false, field);
				reportProgress(test);
			}
			StringDecoder.feedBlock(e, Defaults.EMPTY, 0, true, field);
		} catch (IOException e1) {
			throw new ProtocolException(104, StringDecoder.decode("", 0x56) + ProtocolException.describe(e1));
		}
		catch (FormatException e2) {
			throw new ProtocolException(106, ProtocolException.describe(e2));
		} finally {
			closeStreams();
		} 
	}
	
	/**
	 * Verify the signature buffer against the data buffer.
	 * @return <b>true</b> if validation succeeds, <b>false</b> if it fails.
	 */
	public final boolean verifySignature() {
		// Compares dataBuf with signatureBuf in memory; armored text is decoded with decodeInto,
		// otherwise the raw bytes are copied.
		TextBuffer inputData = new TextBuffer();
		TextBuffer signData = new TextBuffer();
		
		prepareStream(false);
		if (signatureBuf.length() > 0) {
			if (armored) {
				StringDecoder.decodeInto(dataBuf.getText(), inputData);
				StringDecoder.decodeInto(signatureBuf.getText(), signData);
			} else {
				inputData.appendBytes(dataBuf.getBytes(), dataBuf.length());
				signData.appendBytes(signatureBuf.getBytes(), signatureBuf.length());
			}
			try {
				return engine.verify(inputData.getBytes(), signData.getBytes());
			} catch (FormatException e) {
				throw new ProtocolException(e);
			}
		}
		
		else
			throw new ProtocolException(124, StringDecoder.decodeIndexed(0x32, ""));
	}

	/**
	 * Verify the signature buffer against the input stream.
	 * @return <b>true</b> if validation succeeds, <b>false</b> if it fails.
	 */
	public final boolean verifyStreamSignature() {
		// Reads the entire input stream into memory before verifying, so memory use grows with the
		// input size; streams are closed in the finally block.
		TextBuffer inputData = new TextBuffer();
		TextBuffer signData = new TextBuffer();
		
		prepareStream(false);
		if (signatureBuf.length() > 0) {
			if (armored)
				StringDecoder.decodeInto(signatureBuf.getText(), signData);
			else
				signData.appendBytes(signatureBuf.getBytes(), signatureBuf.length());
			try {
				openStreams();
				StringDecoder.readStreamInto(inputStream, inputData);
				engine.ensureAvailable();
				return ((CryptoEngine) engine.target).verifySignature(inputData.getBytes(), signData.getBytes());
			} catch (FormatException e) {
				throw new ProtocolException(e);
			} finally {
				closeStreams();
			}
		}
		else
			throw new ProtocolException(124, StringDecoder.decode("", 0x10));
	}

	/**
	 * Stores the value as text, and replaces it with its decoded bytes only when it has at least
	 * two characters and the first two pass StringDecoder.isValidChar.
	 */
	public final void setRawText(final String buffer, TextBuffer field) {
		field.setText(buffer);
		if (field.length() >= 2 && StringDecoder.isValidChar(field.charAt(0)) && StringDecoder.isValidChar(field.charAt(1))) {
			field.clear();
			StringDecoder.decodeInto(buffer, field);
		}
	}
}

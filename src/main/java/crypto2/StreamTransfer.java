/*
 * Wraps a set of digest and keyed channels behind one transfer object: initChannel builds either
 * primaryChannel or secondaryChannel from mode and the restricted/secure flags, and process feeds
 * byte arrays through whichever one is active. channelState tracks which channel is live and
 * whether it still needs a key or a reset. A call with encrypt set finishes the channel and
 * returns its result, while other calls only add data. handleProperty lets callers read or change
 * size, level, enabled and the flags that rebuild the channel, and reportProgress forwards running
 * counts to the optional listener.
 */
package crypto2;

import java.io.IOException;
import java.io.InputStream;
import app.StringDecoder;

public class StreamTransfer extends Defaults
{
	public Listener listener;

	public InputStream input;

	public TextBuffer inBuffer;

	public Accumulator state;

	public TextBuffer outBuffer;

	public TextBuffer pending;

	/**
	 * Values 0 and 4 mean the primary channel is active (ready, finished); 1, 2 and 3 mean the
	 * keyed channel (needs key, keyed, finished).
	 */
	public int channelState;

	/**
	 * Selects the algorithm in initChannel; values 0 to 22 are handled, and 10 to 16 pick the
	 * keyed channel.
	 */
	public int mode;

	public BufferedTransform primaryChannel;

	public KeyedParameters secondaryChannel;

	/**
	 * Expected total used by reportProgress for a percentage; zero or less means unknown.
	 */
	public long totalSize;

	public long bytesDone;

	public boolean opened;

	public boolean secure;

	/**
	 * Only when set does closeStream close input before dropping it.
	 */
	public boolean closeInput;

	public boolean enabled;

	/**
	 * Passed as the padding mode for modes 17 to 20, and readable or settable through
	 * handleProperty.
	 */
	public int level;

	public StreamTransfer(Object listener, Object model)
	{
		super(model);

		// The listener argument is typed Object, so it is kept only when it implements Listener;
		// anything else, including null, leaves it unset.
		this.listener = null;
		this.input = null;
		this.inBuffer = new TextBuffer();
		this.state = new Accumulator();
		this.outBuffer = new TextBuffer();
		this.pending = new TextBuffer();

		this.secure = false;
		this.closeInput = false;

		if (listener instanceof Listener)
			this.listener = (Listener) listener;

		mode = 2;
		try {
			initChannel();
		} catch (ProtocolException e) {
			// an unavailable default algorithm leaves the channels empty; setMode reports the failure
		}

		// These resets run after initChannel, and channelState is forced back to 0 below whatever
		// initChannel chose.
		pending.reset();
		state.clear();
		inBuffer.reset();
		outBuffer.reset();
		closeStream();
		totalSize = 0;
		bytesDone = 0;
		channelState = 0;
		opened = true;
		enabled = true;

		level = 1;
	}

	/**
	 * Rebuilds the channel at once, so any ProtocolException from an unknown mode or unavailable
	 * algorithm surfaces here.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
		initChannel();
	}

	/**
	 * Asks whichever channel channelState marks as active, so the answer follows the last mode
	 * set.
	 */
	public int size()
	{
		if ((channelState == 0) || (channelState == 4)) {
			return CryptoUtil.getRounds(primaryChannel);
		}

		return CryptoUtil.getRounds(secondaryChannel);
	}

	/**
	 * Resets a channel already finished by an earlier call, keys the keyed channel on first use,
	 * then either updates or finishes it. With encrypt false nothing is written to outBuffer, so
	 * only a final call yields data.
	 */
	public byte[] process(byte[] input, boolean encrypt)
	{
		int inputLen = input.length;
		byte[] output;

		outBuffer.reset();

		try {
			// A finished channel (state 4 or 3) is reset and moved back to its ready state, so
			// repeated final calls each start a fresh computation.
			if (channelState == 4) {
				primaryChannel.reset();
				channelState = 0;
			} else if (channelState == 3) {
				secondaryChannel.reset();
				channelState = 1;
			}
		} catch (FormatException e) {
			throw new ProtocolException(e);
		}

		// The keyed channel gets the bytes held in pending as its key once, then moves to state 2
		// so later calls skip keying until it is reset.
		if (channelState == 1) {
			try {
				CryptoUtil.applyKey(secondaryChannel, pending.toBytes());
			} catch (FormatException e) {
				throw new ProtocolException(e);
			}

			channelState = 2;
		} else if ((channelState == 0) && (mode <= 20) && (mode >= 17))
			((Keccak) primaryChannel).setPaddingMode(level);
					
		if (encrypt) {
			try {
				// doFinal consumes input and the result is read back with getKeyData; the state
				// then becomes finished (3 or 4) so the next call resets first.
				if (channelState == 2) {
					secondaryChannel.doFinal(input, 0, inputLen);
					output = CryptoUtil.getKeyData(secondaryChannel);
					outBuffer.writeBytes(output);
					channelState = 3;
				} else {
					primaryChannel.doFinal(input, 0, inputLen);
					output = CryptoUtil.getKeyData(primaryChannel);
					outBuffer.writeBytes(output);
					channelState = 4;
				}
			} catch (Exception e) {
				throw new ProtocolException(0, ProtocolException.describe(e));
			}
		} else {
			try {
				// Non-final data goes through update with no output buffer, leaving the channel
				// open for more input.
				if (channelState == 2)
					secondaryChannel.update(input, 0, inputLen, null, 0);
				else
					primaryChannel.update(input, 0, inputLen, null, 0);
			} catch (Exception e) {
				throw new ProtocolException(0, ProtocolException.describe(e));
			}
		}

		return outBuffer.toBytes();
	}

	@Override
	public String handleProperty(ContentDisposition command) throws ProtocolException
	{
		boolean fl;

		if (command.nameEquals(StringDecoder.decode("", 0x2D)) && command.bare) {
			return "" + size();
		} else if (command.nameEquals(StringDecoder.decode("", 6))) {
			if (command.bare)
				return "" + level;
			else
				level = command.getInt();
		} else if (command.nameEquals(StringDecoder.decode("", 0x6E))) {
			if (command.bare)
				return "" + enabled;
			else
				enabled = command.getBoolean();
		} else if (command.nameEquals(StringDecoder.decode("", 0x103))) {
			if (command.bare)
				return super.handleProperty(command);
			else {
				fl = command.getBoolean();

				// Rebuilding happens only on a real change, because restricted mode alters the
				// cipher type that initChannel passes on.
				if (restrictedMode != fl) {
					super.handleProperty(command);
					initChannel();
				}
			}
		} else if (command.nameEquals(StringDecoder.decode("", 0xFFFFFF9A))) {
			if (command.bare)
				return secure ? StringDecoder.decode("",0xFFFFFFE6) : StringDecoder.decode("",0x6F);

			fl = command.getBoolean();

			// Changing secure switches cipherType between 3 and 1 unless restricted mode is on, so
			// the channel is rebuilt.
			if (fl != secure) {
				secure = fl;
				initChannel();
			}
		} else
			return super.handleProperty(command);
		
		return "";
	}

	public void initChannel()
	{
		// Clearing both channels first lets the FormatException handler tell whether a failure
		// happened before either channel was assigned.
		primaryChannel = null;
		secondaryChannel = null;
		// Restricted mode wins over secure, for example restricted and secure both true gives type
		// 2.
		int cipherType = restrictedMode ? 2 : (secure ? 3 : 1);

		try {
			switch (mode) {
				case 0:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x103), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 1:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x50), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 2:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x2B * 0x27), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 3:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x59), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 4:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xAB), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 5:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xFFFFFFCA), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 6:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x03), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 7:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x4A + 0x7B), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 8:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xFFFFFFDC), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 9:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x03), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				// modes 10 to 16 use the keyed channel
				case 10:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x61));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 11:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x453));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 12:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0xAF));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 13:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x04));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 14:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x2CB));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 15:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x6D));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 16:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x76));
					secondaryChannel.reset();
					channelState = 1;
					break;

				case 17:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xC37), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 18:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x06), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 19:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x99), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 20:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xCF), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 21:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xF5), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				case 22:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x2DF), cipherType);
					primaryChannel.reset();
					channelState = 0;
					break;

				// An unknown mode leaves both channels null with state 0 and reports error 101.
				default:
					channelState = 0;
					throw new ProtocolException(101, StringDecoder.decode("", 0x31));
			}
		} catch (FormatException e) {
			if ((primaryChannel == null) && (secondaryChannel == null))
				throw new ProtocolException(101, StringDecoder.decode("", 0x03));
			else
				throw new ProtocolException(101, StringDecoder.decode("", 0x2A));
		}
	}

	/**
	 * Adds count to bytesDone and sends the percent, capped at 100, or -1 when totalSize is
	 * unknown. With totalSize 200, bytesDone 50 and count 30, the total is 80 and 80*100/200 gives
	 * 40.
	 */
	public void reportProgress(long count)
	{
		if (count <= 0)
			return;

		bytesDone += count;
		int percent = -1;

		if (totalSize > 0) {
			percent = (int) ((bytesDone * 100L) / totalSize);

			if (percent > 100)
				percent = 100;
		}

		long done = bytesDone;

		if (listener != null)
			listener.onCount(done, percent);
	}

	@Override
	public void onError(int code, String message)
	{
		if (listener != null)
			listener.onMessage(code, message);
	}

	/**
	 * Being final, subclasses cannot change this step that the constructor runs; input is cleared
	 * in the finally block even when closing fails, and an IOException becomes error 304.
	 */
	public final void closeStream()
	{
		try {
			if (closeInput && (input != null))
				input.close();
		} catch (IOException e) {
			throw new ProtocolException(304, StringDecoder.decode(0x10, ""));
		} finally {
			input = null;
		}
	}
}

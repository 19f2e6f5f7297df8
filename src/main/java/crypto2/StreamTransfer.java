package crypto2;

import java.io.IOException;
import java.io.InputStream;
import app.StringDecoder;

public class StreamTransfer extends Constants
{
	public Listener listener;

	public InputStream input;

	public CodeBuffer inBuffer;

	public Accumulator state;

	public CodeBuffer outBuffer;

	public CodeBuffer pending;

	public int channelState;

	public int mode;

	public CipherKey primaryChannel;

	public Mac2 secondaryChannel;

	public long totalSize;

	public long bytesDone;

	public boolean opened;

	public boolean secure;

	public boolean closeInput;

	public boolean enabled;

	public int level;

	public StreamTransfer(Object listener, Object model)
	{
		super(model);

		this.listener = null;
		this.input = null;
		this.inBuffer = new CodeBuffer();
		this.state = new Accumulator();
		this.outBuffer = new CodeBuffer();
		this.pending = new CodeBuffer();

		this.secure = false;
		this.closeInput = false;

		if (listener instanceof Listener)
			this.listener = (Listener) listener;

		mode = 2;
		initChannel();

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

	public void setMode(int mode)
	{
		this.mode = mode;
		initChannel();
	}

	public int size()
	{
		if ((channelState == 0) || (channelState == 4)) {
			return CryptoUtil.getBlockCount(primaryChannel);
		}

		return CryptoUtil.getBlockCount(secondaryChannel);
	}

	public byte[] process(byte[] input, boolean encrypt)
	{
		int inputLen = input.length;
		byte[] output;

		outBuffer.reset();

		try {
			if (channelState == 4) {
				primaryChannel.init();
				channelState = 0;
			} else if (channelState == 3) {
				secondaryChannel.init();
				channelState = 1;
			}
		} catch (CryptoException e) {
			throw new ProtocolException(e);
		}

		if (channelState == 1) {
			try {
				CryptoUtil.applyKey(secondaryChannel, pending.bytes());
			} catch (CryptoException e) {
				throw new ProtocolException(e);
			}

			channelState = 2;
		} else if ((channelState == 0) && (mode <= 20) && (mode >= 17))
			((Keccak) primaryChannel).setPaddingMode(level);
					
		if (encrypt) {
			try {
				if (channelState == 2) {
					secondaryChannel.update(input, 0, inputLen);
					output = CryptoUtil.getKeyData(secondaryChannel);
					outBuffer.write(output);
					channelState = 3;
				} else {
					primaryChannel.update(input, 0, inputLen);
					output = CryptoUtil.getKeyData(primaryChannel);
					outBuffer.write(output);
					channelState = 4;
				}
			} catch (Exception e) {
				throw new ProtocolException(0, ProtocolException.describe(e));
			}
		} else {
			try {
				if (channelState == 2)
					secondaryChannel.update(input, 0, inputLen, null, 0);
				else
					primaryChannel.update(input, 0, inputLen, null, 0);
			} catch (Exception e) {
				throw new ProtocolException(0, ProtocolException.describe(e));
			}
		}

		return outBuffer.bytes();
	}

	@Override
	public String applyOption(Command command) throws ProtocolException
	{
		boolean fl;

		if (command.matches(StringDecoder.decode("", 0x2D)) && command.bare) {
			return "" + size();
		} else if (command.matches(StringDecoder.decode("", 6))) {
			if (command.bare)
				return "" + level;
			else
				level = command.intValue();
		} else if (command.matches(StringDecoder.decode("", 0x6E))) {
			if (command.bare)
				return "" + enabled;
			else
				enabled = command.booleanValue();
		} else if (command.matches(StringDecoder.decode("", 0x103))) {
			if (command.bare)
				return super.applyOption(command);
			else {
				fl = command.booleanValue();

				if (encryptMode != fl) {
					super.applyOption(command);
					initChannel();
				}
			}
		} else if (command.matches(StringDecoder.decode("", 0xFFFFFF9A))) {
			if (command.bare)
				return secure ? StringDecoder.decode("",0xFFFFFFE6) : StringDecoder.decode("",0x6F);

			fl = command.booleanValue();

			if (fl != secure) {
				secure = fl;
				initChannel();
			}
		} else
			return super.applyOption(command);
		
		return "";
	}

	public void initChannel()
	{
		primaryChannel = null;
		secondaryChannel = null;
		int cipherType = encryptMode ? 2 : (secure ? 3 : 1);

		try {
			switch (mode) {
				case 0:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x103), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 1:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x50), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 2:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x2B * 0x27), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 3:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x59), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 4:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xAB), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 5:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xFFFFFFCA), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 6:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x03), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 7:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x4A + 0x7B), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 8:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xFFFFFFDC), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 9:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x03), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				// modes 10 to 16 use the keyed channel
				case 10:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x61));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 11:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x453));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 12:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0xAF));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 13:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x04));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 14:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x2CB));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 15:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x6D));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 16:
					secondaryChannel = CryptoUtil.getMac(StringDecoder.decode("", 0x76));
					secondaryChannel.init();
					channelState = 1;
					break;

				case 17:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xC37), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 18:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x06), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 19:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x99), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 20:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xCF), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 21:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0xF5), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				case 22:
					primaryChannel = CryptoUtil.getCipherForType(StringDecoder.decode("", 0x2DF), cipherType);
					primaryChannel.init();
					channelState = 0;
					break;

				default:
					channelState = 0;
					throw new ProtocolException(101, StringDecoder.decode("", 0x31));
			}
		} catch (CryptoException e) {
			if ((primaryChannel == null) && (secondaryChannel == null))
				throw new ProtocolException(101, StringDecoder.decode("", 0x03));
			else
				throw new ProtocolException(101, StringDecoder.decode("", 0x2A));
		}
	}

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
	public void reportMessage(int code, String message)
	{
		if (listener != null)
			listener.onMessage(code, message);
	}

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

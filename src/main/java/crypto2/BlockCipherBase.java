/*
 * Builds the cipher modes on one abstract transformBlock step, which each mode drives by loading
 * data into the shared iv array, calling it, and reading iv back. The key array acts as the
 * chaining or feedback register kept between calls. The position field records how much of the
 * current keystream block is used, so byte-oriented modes can resume mid-block. doFinal picks a
 * path from the streaming flag, mode and padding, then strips padding.
 */
package crypto2;

import app.StringDecoder;

public abstract class BlockCipherBase extends BlockCipher
{
	///////////////////////////////////////////////////////////////////////////
	
	public BlockCipherBase(
		byte[] key, int mode, int padding, int length, 
		int blockSize, int paddingType)
	{
		super(key, mode, padding, length, blockSize, paddingType);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public abstract void transformBlock() throws Exception;
	
	///////////////////////////////////////////////////////////////////////////

	public void init(byte[] b, byte[] iv, byte[] tagLen, int isEncrypt) 
		throws FormatException
	{ 
		
	}

	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void processCbc(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		while (length > 0)
		{
			// Each block is loaded into iv, transformed in place and copied out with no chaining
			// between blocks; length is expected to be a whole number of blocks.
			System.arraycopy(input, srcPos, iv, 0, blockSize);
			srcPos += blockSize;
			
			transformBlock();
			
			System.arraycopy(iv, 0, output, dstPos, blockSize);
			dstPos += blockSize;
			
			length -= blockSize;
		}
	}
	
	@Override
	public void processEcb(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		while (length > 0)
		{
			// key holds the previous input block, so for the first block it acts as the starting
			// value: with input blocks A then B, B's output is T(B) xor A.
			System.arraycopy(input, srcPos, iv, 0, blockSize);
			
			transformBlock();
			
			// XOR with the previous block and keep the current input block for the next round
			for (int i = 0; i < blockSize; i++)
			{
				iv[i] ^= key[i];
				key[i] = input[srcPos++];
			}
			
			System.arraycopy(iv, 0, output, dstPos, blockSize);
			dstPos += blockSize;
			length -= blockSize;
		}
	}
	
	@Override
	public void processOfb(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		// The register is loaded from key and saved back at the end, so the keystream continues in
		// the next call.
		System.arraycopy(key, 0, iv, 0, blockSize);
		while (length > 0)
		{
			if (position == 0)
			{
				transformBlock();
			}
			
			int blockSizeMax = Math.min(length, blockSize - position);
			for (int i = 0; i < blockSizeMax; i++)
			{
				output[dstPos++] = (byte)(iv[position++] ^ input[srcPos++]);
				length--;
			}
			// Example: blockSize 16, position 10, length 20: the first pass uses 6 bytes and
			// position wraps to 0, then a new block is transformed and 14 bytes are used.
			position %= blockSize;
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
	}
	
	@Override
	public void processCfb8(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{;
		System.arraycopy(key, 0, iv, 0, blockSize);
		
		final byte[] temp = new byte[blockSize];
		while (length > 0)
		{
			// temp keeps the register as it was before transformBlock overwrites iv.
			System.arraycopy(iv, 0, temp, 0, blockSize);
			
			transformBlock();
			
			output[dstPos++] = (byte)(iv[0] ^ input[srcPos++]);
			length--;
			
			// The new register is the old one shifted left by one byte, with the first transformed
			// byte appended at the end.
			iv[blockSize - 1] = iv[0];
			System.arraycopy(temp, 1, iv, 0, blockSize - 1);
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
	}
	
	@Override
	public void processOfb8(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		System.arraycopy(key, 0, iv, 0, blockSize);
		
		final byte[] temp = new byte[blockSize];
		while (length > 0)
		{
			System.arraycopy(iv, 0, temp, 0, blockSize);
			
			transformBlock();
			
			byte temp2 = (byte)(iv[0] ^ input[srcPos]);
			// Unlike processCfb8, the input byte, not the transformed byte, is appended to the
			// shifted register.
			iv[blockSize - 1] = input[srcPos];
			srcPos++;
			output[dstPos++] = temp2;
			
			length--;
			System.arraycopy(temp, 1, iv, 0, blockSize - 1);
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
	}
	
	@Override
	public void processCfb(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		System.arraycopy(key, 0, iv, 0, blockSize);
		
		while (length > 0)
		{
			if (position == 0)
			{
				transformBlock();
			}
			
			int blockSizeMax = Math.min(length, blockSize - position);
			for (int i = 0; i < blockSizeMax; i++)
			{
				output[dstPos++] = (byte)(iv[position] ^ input[srcPos]);
				// The input byte replaces the used keystream byte, so the next transform runs on
				// the input bytes of this block.
				iv[position++] = input[srcPos++];
				
				length--;
			}
			position %= blockSize;
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
	}
	
	@Override
	public void processCtr(byte[] input, int srcPos, int length, byte[] output, int dstPos)
	throws Exception
	{
		// The whole span is transformed as one unit; iv is reallocated only when its size differs
		// from length.
		if (iv == null || iv.length != length)
		{
			iv = new byte[length];
		}
		System.arraycopy(input, srcPos, iv, 0, length);
		transformBlock();
		System.arraycopy(iv, 0, output, dstPos, length);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public byte[] processGcm(byte[] input, int srcPos, int length) throws Exception
	{
		// Room for the input plus the bytes still held in buffer.
		byte[] output = new byte[length + bufferLength];
		int dstPos = update(input, srcPos, length, output, 0);
		
		if (bufferLength > blockSize)
		{
			byte[] h = new byte[blockSize];
			// processEcb overwrites key with its input block, so key is saved in h and restored
			// after the first call.
			System.arraycopy(key, 0, h, 0, blockSize);
			System.arraycopy(buffer, blockSize, key, 0, bufferLength - blockSize);
			for (int i = bufferLength - blockSize; i < blockSize; i++)
			{
				key[i] = 0;
			}
			
			byte[] h2 = new byte[blockSize];
			processEcb(buffer, 0, blockSize, h2, 0);
			System.arraycopy(h, 0, key, 0, blockSize);
			
			byte[] temp = new byte[blockSize];
			System.arraycopy(buffer, blockSize, temp, 0, bufferLength - blockSize);
			// Example: blockSize 16, bufferLength 20: temp gets 4 buffer bytes plus h2 bytes 4 to
			// 15, and the result holds the update output, 16 ghash bytes and 4 bytes of h2.
			System.arraycopy(h2, (bufferLength - blockSize), temp, (bufferLength - blockSize), (blockSize * 2 - bufferLength));
			
			byte[] ghash = new byte[blockSize];
			processEcb(temp, 0, blockSize, ghash, 0);
			
			byte[] output2 = new byte[dstPos + ghash.length + (bufferLength - blockSize)];
			System.arraycopy(output, 0, output2, 0, dstPos);
			System.arraycopy(ghash, 0, output2, dstPos, ghash.length);
			System.arraycopy(h2, 0, output2, dstPos + ghash.length, bufferLength - blockSize);
			return output2;
		}
		
		throw new Exception(StringDecoder.decode(5, "FRT({ozyd|j0ezv4v\u007fgp|h;hxfk um#f`&kggmn~-zgq\u007f2|zp6utvyp2"));
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void processGcm(byte[] input, int srcPos, int length, byte[] output, int dstPos) throws Exception
	{
		while (length > 0)
		{
			if (position == 0)
			{
				// The counter in key is transformed into a fresh keystream block only when a new
				// block starts.
				System.arraycopy(key, 0, iv, 0, blockSize);
				transformBlock();
			}
			
			int len = Math.min(length, blockSize - position);
			for (int i = 0; i < len; i++)
			{
				output[dstPos++] = (byte)(iv[position++] ^ input[srcPos++]);
			}
			
			length -= len;
			// The counter advances only after a full block, so a partial block is finished by the
			// next call.
			if (position == blockSize)
			{
				position = 0;
				increment(key);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public byte[] doFinal(byte[] input, int srcPos, int length) throws Exception
	{
		if (srcPos + length > input.length) throw new Exception(StringDecoder.decode(4, "Kc`tm}*jbi.cu\u007fug|5uxu{su}iwpn!elav&empeeh-l`e\u007fv`4zp7ykhze3"));
		
		// The streaming flag takes the transform path whatever the mode.
		if (streaming)
		{
			final byte[] output = new byte[length];
			processCtr(input, srcPos, length, output, 0);
			return output;
		}
		else if (mode == 5)
		{
			return processGcm(input, srcPos, length);
		}
		else if ((mode == 3) || ((mode == 4 || mode == 6) && padding == 1) || (length % blockSize == 0))
		{
			byte[] output = new byte[length];
			if (Integer.parseInt("0") == 0) dispatch(input, srcPos, length, output, 0);
			
			if (mode != 3)
			{
				int paddingByte = 0;
				switch (padding)
				{
					case 1:
						break;
					
					case 2:
					case 4:
					case 5:
						// The last byte gives the pad length: 32 bytes ending in 4 return 28. A
						// byte of 128 or more reads as negative and is rejected below.
						paddingByte = output[output.length - 1];
						break;
					
					case 3:
						// Counts trailing zero bytes: output ending 7, 0, 0 gives 2.
						while (output.length > paddingByte && output[output.length - 1 - paddingByte] == 0)
						{
							paddingByte++;
						}
						break;
				}
				
				// Rejects a pad length that is negative or longer than the output.
				if (paddingByte < 0 || paddingByte > output.length)
				{
					throw new FormatException(StringDecoder.decode(67, "\n*3'+!-j;-)*&>6|s\0=?$x4;\"|?;\u007f!/b**!/$)=#$\"m:'1%r'<0v<= z2/}71cnpqafr)"));
				}
				
				if (paddingByte > 0)
				{
					byte[] output2 = new byte[output.length - paddingByte];
					System.arraycopy(output, 0, output2, 0, output2.length);
					return output2;
				}
			}
			return output;
		}
		else
		{
			throw new Exception(StringDecoder.decode(120, "\u0014<4<(5~2urv#f`&f(d\u007fgxd~cu1}u4\\xgmmXws~uLi{g-"));
		}
	}

}

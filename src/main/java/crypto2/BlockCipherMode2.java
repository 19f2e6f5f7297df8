/*
 * Implements a block cipher's chaining and feedback modes on top of an abstract processBlock that
 * transforms the inherited iv array in place. Each process method loads data into iv, calls
 * processBlock and copies the result out. Several methods use the inherited key array as running
 * state: they copy it into iv on entry and back on exit, so consecutive calls continue one stream.
 * The byte-oriented modes also share the inherited position field, which keeps the offset into a
 * partly used block across calls. doFinal checks and pads the input, then picks streaming, tail or
 * dispatched processing.
 */
package crypto2;

import app.StringDecoder;

public abstract class BlockCipherMode2 extends BlockCipher {

    public BlockCipherMode2(byte[] key, int keyLength, int blockSize, int mode, int padding, int streaming) {
        super(key, keyLength, blockSize, mode, padding, streaming);
    }

    @Override
    public void processCbc(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        // Each blockSize chunk is copied into iv and transformed on its own, with nothing carried
        // between blocks; inputLen is expected to be a multiple of blockSize, since whole blocks
        // are always copied.
        while ((inputLen > 0)) {
            System.arraycopy(input, startInputLen, iv, 0, blockSize);
            startInputLen += blockSize;
            processBlock();
            System.arraycopy(iv, 0, output, outputOff, blockSize);
            outputOff += blockSize;
            inputLen -= blockSize;
        }
    }

    @Override
    public void processEcb(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        // Each input block is XORed into the value loaded from key before processBlock, so every
        // output block depends on all earlier ones; the last result is stored back into key so the
        // next call continues the chain.
        System.arraycopy(key, 0, iv, 0, blockSize);
        while ((inputLen > 0)) {
            for (int i = 0; (i < blockSize); i++) {
                iv[i] ^= input[startInputLen++];
            }
            processBlock();
            System.arraycopy(iv, 0, output, outputOff, blockSize);
            outputOff += blockSize;
            inputLen -= blockSize;
        }
        System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    public void processOfb(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        System.arraycopy(key, 0, iv, 0, blockSize);
        while (inputLen > 0) {
            // A fresh block is produced only at a block boundary, so bytes left over from an
            // earlier call are used first.
            if (position == 0) {
                processBlock();
            }
            int data = Math.min(inputLen, blockSize - position);
            for (int i = 0; i < data; i++) {
                output[outputOff++] = (byte) (iv[position++] ^ input[startInputLen++]);
                inputLen--;
            }
            // Wrapping position to 0 once a block is used up makes the next pass call processBlock
            // again.
            position %= blockSize;
        }
        System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    public void processCfb8(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        System.arraycopy(key, 0, iv, 0, blockSize);
        // shiftedIV keeps the register as it was before processBlock, because processBlock
        // overwrites iv with the keystream block.
        byte[] shiftedIV = new byte[blockSize];
        while (inputLen > 0) {
            System.arraycopy(iv, 0, shiftedIV, 0, blockSize);
            processBlock();
            output[outputOff++] = (byte) (iv[0] ^ input[startInputLen++]);
            inputLen--;
            // The new register is the old one shifted left by one byte with the keystream byte
            // appended; this write must come before the arraycopy, which overwrites iv[0].
            iv[blockSize - 1] = iv[0];
            System.arraycopy(shiftedIV, 1, iv, 0, blockSize - 1);
        }
        System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    public void processOfb8(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        System.arraycopy(key, 0, iv, 0, blockSize);
        byte[] shiftedIV = new byte[blockSize];
        while (inputLen > 0) {
            System.arraycopy(iv, 0, shiftedIV, 0, blockSize);
            processBlock();
            // Unlike processCfb8, the byte shifted into the register is the output byte, so later
            // keystream depends on the data.
            byte cipher = (byte) (iv[0] ^ input[startInputLen++]);
            iv[blockSize - 1] = cipher;
            output[outputOff++] = cipher;
            inputLen--;
            System.arraycopy(shiftedIV, 1, iv, 0, blockSize - 1);
        }
        System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    public void processCfb(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        System.arraycopy(key, 0, iv, 0, blockSize);
        while (inputLen > 0) {
            if (position == 0) {
                processBlock();
            }
            int data = Math.min(inputLen, blockSize - position);
            for (int i = 0; i < data; i++) {
                // Each output byte is also written back into iv, so the next processBlock works on
                // the previous output block.
                byte cipher = (byte) (iv[position] ^ input[startInputLen++]);
                iv[position++] = cipher;
                output[outputOff++] = cipher;
                inputLen--;
            }
            position %= blockSize;
        }
        System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    public void processCtr(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        // The whole slice goes through a single processBlock call; the array is reused when the
        // length matches the previous call.
        if ((iv == null) || (iv.length != inputLen)) {
            iv = new byte[inputLen];
        }
        System.arraycopy(input, startInputLen, iv, 0, inputLen);
        processBlock();
        System.arraycopy(iv, 0, output, outputOff, inputLen);
    }

    /**
     * Used for mode 5: processBuffered handles the leading data, then the remaining bufferLength
     * bytes, which must exceed one block, are finished by encrypting the last two blocks in order
     * and writing them swapped, with the earlier one cut short.
     */
    public byte[] processTail(byte[] input, int offset, int length) throws Exception {
        byte[] padded = new byte[length + bufferLength];
        int paddedOffset = processBuffered(input, offset, length, padded, 0);
        if (bufferLength > blockSize) {
            byte[] add = new byte[blockSize];
            // processEcb chains through key, so this first result becomes the chaining value for
            // the zero-filled second block.
            processEcb(buffer, 0, blockSize, add, 0);
            // Zeroing past bufferLength pads the final partial block; this and the read at offset
            // blockSize need buffer to hold at least two blocks.
            for (int i = bufferLength; (i < buffer.length); i++) {
                buffer[i] = 0;
            }
            byte[] paddedBlock = new byte[blockSize];
            processEcb(buffer, blockSize, blockSize, paddedBlock, 0);
            // The last block goes before the truncated block that precedes it
            byte[] merged = new byte[(paddedOffset + bufferLength)];
            System.arraycopy(padded, 0, merged, 0, paddedOffset);
            System.arraycopy(paddedBlock, 0, merged, paddedOffset, paddedBlock.length);
            // With blockSize 16 and bufferLength 20, merged holds paddedOffset bytes, the 16-byte
            // final block, then the first 4 bytes of add, for paddedOffset + 20 in total.
            System.arraycopy(add, 0, merged, (paddedOffset + paddedBlock.length), (bufferLength - blockSize));
            return merged;
        }
        // Reached when bufferLength is at most one block.
        throw new Exception(StringDecoder.decode("", 5));
    }

    @Override
    public void processGcm(byte[] input, int startInputLen, int inputLen, byte[] output, int outputOff) throws Exception {
        // key acts as a counter: each fresh block encrypts a copy of it into iv, and
        // increment(key) advances it once that keystream block is used up.
        while (inputLen > 0) {
            if (position == 0) {
                System.arraycopy(key, 0, iv, 0, blockSize);
                processBlock();
            }
            int offset = position;
            int available = blockSize - offset;
            // With blockSize 16, position 10 and inputLen 20, flushLen 6 empties the block, so key
            // is incremented and position reset; the next pass takes 14 bytes and leaves position
            // 14.
            int flushLen = (available > inputLen ? inputLen : available);
            available -= flushLen;
            if (available == 0) {
                increment(key);
                position = 0;
            } else {
                position += flushLen;
            }
            int end = offset + flushLen;
            while (offset < end) {
                output[outputOff++] = (byte) (iv[offset++] ^ input[startInputLen++]);
            }
            inputLen -= flushLen;
        }
    }

    /**
     * Every caller loads iv, calls this, then reads the result from iv, so implementations must
     * transform iv in place; processCtr passes an iv as long as its whole input.
     */
    public abstract void processBlock() throws Exception;

    /**
     * Empty body: calling it changes no state.
     */
    public void initState(byte[] key, byte[] associatedData, int associatedDataLength) throws FormatException {
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
        if ((offset + length) <= input.length) {
            // Streaming ciphers send the whole slice unpadded through processCtr, and mode 5 goes
            // to processTail; neither reaches the padding below.
            if (streaming) {
                byte[] out = new byte[length];
                processCtr(input, offset, length, out, 0);
                return out;
            } else if (mode == 5) {
                return processTail(input, offset, length);
            }
            int last = length % blockSize;
            byte[] buffer0;
            int blockLength;
            // Mode 3 skips padding and passes the input as is.
            if (mode != 3) {
                // Padding 1 adds nothing, so a partial final block is an error unless the mode is
                // 4 or 6, which take it as is.
                if (last > 0 && padding == 1 && mode != 4 && mode != 6) {
                    throw new Exception(StringDecoder.decode("", 1551));
                }
                // When last is 0, padLength equals blockSize, so padding values other than 1 add a
                // whole extra block.
                int padLength = blockSize - last;
                if (padding != 1 && padLength > 0) {
                    buffer0 = new byte[length + padLength];
                    System.arraycopy(input, offset, buffer0, 0, length);
                    // Padding 2: count bytes, 3: zeros, 4: zeros ending in the count, 5: random bytes ending in the count
                    byte pad = 0;
                    switch (padding) {
                        case 2:
                        case 4:
                        case 5:
                            pad = (byte) padLength;
                            break;
                        case 3:
                            pad = 0;
                            break;
                        // Values outside 2 to 5 leave pad at 0, so the fill is zeros.
                        default:
                            break;
                    }
                    byte[] random = null;
                    if (padding == 5) {
                        // Random padding needs Defaults.randomAvailable; indexing by i % blockSize
                        // keeps any padLength up to blockSize inside the random array.
                        if (!Defaults.randomAvailable) {
                            throw new ProtocolException(702, StringDecoder.decode("", 56));
                        }
                        random = CryptoUtil.randomBytes(blockSize);
                    }
                    blockLength = length + padLength;
                    // With blockSize 8, length 13 and padding 4, padLength is 3: bytes 13 and 14
                    // become 0 and byte 15 becomes 3, giving 16 bytes.
                    for (int i = length; i < blockLength; i++) {
                        byte value;
                        if (i < length + padLength - 1) {
                            if (padding == 4) {
                                value = 0;
                            } else {
                                value = pad;
                            }
                            if (padding == 5) {
                                value = random[i % blockSize];
                            }
                        } else {
                            value = pad;
                        }
                        buffer0[i] = value;
                    }
                    // offset is reset because buffer0 is a fresh copy starting at index 0.
                    offset = 0;
                } else {
                    buffer0 = input;
                    blockLength = length;
                }
            } else {
                buffer0 = input;
                blockLength = length;
            }
            // The output is sized to the padded length and filled by dispatch from the chosen
            // source and offset.
            byte[] buffer = new byte[blockLength];
            dispatch(buffer0, offset, blockLength, buffer, 0);
            return buffer;
        } else {
            throw new Exception(StringDecoder.decode("", 76));
        }
    }

}

/*
 * Authenticated counter-mode encryption in the GCM pattern, driven through one shared CipherState.
 * init builds nibble tables from the hash subkey. processAad absorbs the bytes that will form the
 * initial counter block. hashCiphertext turns those bytes into that block and then absorbs
 * associated data. processBytes encrypts or decrypts while hashing the ciphertext, and doFinal
 * writes the tag. The field position enforces the order 0, 1, 2, and doFinal sets it back to 0;
 * counter is the fill of the current partial block, key is the running hash accumulator, and nonce
 * is a buffer reused for pending bytes, keystream and length blocks.
 */
package crypto2;

import app.StringDecoder;

public class AeadCore
{
    /**
     * Indexed by the four bits shifted out of the low half in multiplyH; shifting an entry left by
     * 48 places it in the top 16 bits of the high half.
     */
    public static final long[] reductionTable =
            {
                    0x0000, 0x1C20, 0x3840,
                    0x2460, 0x7080, 0x6CA0,
                    0x48C0, 0x54E0, 0xE100,
                    0xFD20, 0xD940, 0xC560,
                    0x9180, 0x8DA0, 0xA9C0,
                    0xB5E0
            };

    public AeadCore()
            throws FormatException
    {
    }

    /**
     * Resets every field the other methods read. parameters.codes and parameters.count must
     * already be set, because the hash subkey is derived from them. The state starts in position 0
     * with finalized true, meaning a 12-byte initial block may be taken raw.
     */
    public static void init(CipherState parameters)
    {
        parameters.key = new byte[16];
        parameters.iv = new byte[16];
        parameters.mac = new byte[16];
        parameters.nonce = new byte[16];
        parameters.counter = 0;
        parameters.position = 0;
        parameters.finalized = true;
        parameters.totalBytes = 0;
        parameters.processedBytes = 0;
        parameters.sizes = new long[16];
        parameters.offsets = new long[16];
        parameters.buffer = null;
        parameters.index = -1;

        // hash subkey: encryption of the all-zero block
        byte[] b = new byte[16];

        KeyScheduler.encryptBlock(b, parameters.codes, parameters.count);

        // Packs the big-endian block into two longs: H gets bytes 0..7 and bl gets bytes 8..15.
        long H = (readWord(b, 0) << 32) | readWord(b, 4);

        long bl = (readWord(b, 8) << 32) | readWord(b, 12);

        // Index 8 holds the subkey itself because in multiplyH the nibble bit worth 8 stands for
        // the first bit; sizes keeps low halves and offsets keeps high halves.
        parameters.sizes[8] = bl;
        parameters.offsets[8] = H;

        // multiplication tables for the 4-bit lookup in multiplyH
        int i = 4;
        // i runs 4, 2, 1; each pass shifts the previous entry right by one bit across all 128
        // bits, filling entries 4, 2 and 1 in turn.
        while ( i > 0 )
        {
            // When the bit about to fall off the low half is 1, t carries 0xE1 in its top byte and
            // is XORed into the high half as the reduction.
            long t = (((-(bl & 1L)) & 0xE1000000) << 32);

            bl = (bl >>> 1) | (H << 63);

            H = (H >>> 1) ^ t;

            parameters.sizes[i] = bl;
            parameters.offsets[i] = H;

            i >>>= 1;
        }


        // The other entries are XOR sums of the single-bit ones: i=4 fills 5, 6 and 7 from 4^1,
        // 4^2 and 4^3. Entry 0 stays zero from the fresh array.
        for ( i = 2; i <= 8; i += i )
        {
            H = parameters.sizes[i];
            bl = parameters.offsets[i];
            for ( int j = 0; j < i; j++ )
            {
                parameters.sizes[i + j] = H ^ parameters.sizes[j];
                parameters.offsets[i + j] = bl ^ parameters.offsets[j];
            }
        }

    }

    /**
     * Valid only in position 0. It buffers or hashes the bytes that hashCiphertext will turn into
     * the initial counter block, and repeated calls are allowed because counter carries the
     * partial fill between them. A null array counts as empty.
     */
    public static void processAad(CipherState parameters, byte[] aad)
            throws FormatException
    {
        if (parameters.position != 0)
        {
            throw new FormatException(StringDecoder.decode("X|euy\u007fs8z{wp3", 817));
        }
        else if (parameters.counter < 0 || parameters.counter >= 16)
        {
            throw new FormatException(StringDecoder.decode("\u001e6/;759~>2&7.!+24f", 2135));
        }

        if (aad == null)
        {
            aad = new byte[0];
        }

        // Once more than 12 bytes have arrived, finalized turns false, so the bytes will be hashed
        // instead of copied; for example, 8 buffered plus 5 new makes 13. Only init sets it back
        // to true.
        if ((parameters.counter + aad.length) > 12)
        {
            parameters.finalized = false;
        }

        int i = 0;

        // Whole blocks are hashed straight from aad only when nothing is buffered; otherwise each
        // byte goes through the buffer to keep the blocks aligned.
        if (parameters.counter == 0)
        {

            for ( ; i < (aad.length & (~(16 - 1))); i += 16 )
            {
                for ( int j = 0; j < 16; j++ )
                {
                    parameters.key[j] ^= aad[i + j];
                }

                multiplyH(parameters, parameters.key);

                // totalBytes counts bits, adding 128 per full block and 8 per byte of a partial
                // one.
                parameters.totalBytes += 128;
            }

        }

        for ( ; i < aad.length; i++ )
        {
            parameters.nonce[parameters.counter] = aad[i];

            if (++parameters.counter == 16)
            {
                for ( int j = 0; j < 16; j++ )
                {
                    parameters.key[j] ^= parameters.nonce[j];
                }

                multiplyH(parameters, parameters.key);

                parameters.counter = 0;

                parameters.totalBytes += 128;
            }
        }

    }

    /**
     * Despite its name, this absorbs associated data. The first call, in position 0, first derives
     * the initial counter block from the buffered bytes and moves to position 1. Later calls keep
     * hashing, so associated data may come in pieces, but all of it must come before processBytes.
     */
    public static void hashCiphertext(CipherState parameters, byte[] buf)
            throws FormatException
    {
        if (parameters.counter < 0 || parameters.counter > 16)
        {
            throw new FormatException(StringDecoder.decode(177, "X|euy\u007fs8xh|ip{q42l"));
        }

        if (parameters.position == 0)
        {
            // a 12-byte value is used directly as the initial counter block
            if (parameters.finalized && parameters.counter == 12)
            {
                System.arraycopy(parameters.nonce, 0, parameters.iv, 0, 12);
                parameters.iv[12] = 0;
                parameters.iv[13] = 0;
                parameters.iv[14] = 0;
                parameters.iv[15] = 1;
            }
            else
            {
                // The pending bytes are zero-padded by XORing only counter of them, then a length
                // block carrying the bit count in its last eight bytes is hashed. For example, 20
                // bytes give one full block plus 4 pending, so the count is 160.
                for ( int i = 0; i < parameters.counter; i++ )
                {
                    parameters.key[i] ^= parameters.nonce[i];
                }

                if (parameters.counter > 0)
                {
                    parameters.totalBytes += (parameters.counter * 8);
                    multiplyH(parameters, parameters.key);
                }

                for ( int i = 0; i < 8; i++ )
                {
                    parameters.nonce[i] = 0;
                }

                writeWord((int) (parameters.totalBytes >>> 32), parameters.nonce, 8);
                writeWord((int) parameters.totalBytes, parameters.nonce, 12);

                for ( int i = 0; i < 16; i++ )
                {
                    parameters.key[i] ^= parameters.nonce[i];
                }

                multiplyH(parameters, parameters.key);
                System.arraycopy(parameters.key, 0, parameters.iv, 0, 16);
                // The accumulator is cleared so that hashing of associated data starts from zero.
                parameters.key = new byte[16];
            }

            // mac keeps an unchanged copy of the initial block for doFinal, while iv goes on to be
            // incremented.
            System.arraycopy(parameters.iv, 0, parameters.mac, 0, 16);

            parameters.nonce = new byte[16];
            parameters.counter = 0;
            // The bit count restarts, so from here on totalBytes measures associated data only.
            parameters.totalBytes = 0;

            parameters.position = 1;
        }

        if (parameters.position != 1 || parameters.counter >= 16)
        {
            throw new FormatException(StringDecoder.decode(8, "Ag|j`dj/qcufypxck7"));
        }

        if (buf == null)
        {
            buf = new byte[0];
        }

        int i = 0;

        if (parameters.counter == 0)
        {
            for ( ; i < (buf.length & ~(16 - 1)); i += 16 )
            {
                for ( int j = 0; j < 16; j++ )
                {
                    parameters.key[j] ^= buf[i + j];
                }

                multiplyH(parameters, parameters.key);

                parameters.totalBytes += 128;
            }
        }

        for ( ; i < buf.length; i++ )
        {

            // Partial bytes are XORed straight into the accumulator, so nonce is not needed here.
            parameters.key[parameters.counter] ^= buf[i];

            parameters.counter += 1;

            if (parameters.counter == 16)
            {
                multiplyH(parameters, parameters.key);

                parameters.counter = 0;

                parameters.totalBytes += 128;
            }
        }

    }

    /**
     * When finalize is true, input is encrypted into output. When it is false, ciphertext is read
     * from output and plaintext is written into input. In both cases the hash absorbs the
     * ciphertext, and both arrays must hold at least input.length bytes.
     */
    public static void processBytes(CipherState parameters, byte[] input, byte[] output, boolean finalize)
            throws FormatException
    {
        if (parameters.counter > 16 || parameters.counter < 0)
        {
            throw new FormatException(StringDecoder.decode("\n*3'+!-j*>*;\"5?& z", 67));
        }

        // The first call closes the associated data. It hashes any pending partial block and steps
        // the counter once, so the first keystream block comes from the block after the initial
        // one.
        if (parameters.position == 1)
        {
            if (parameters.counter > 0)
            {
                parameters.totalBytes += (parameters.counter * 8);

                multiplyH(parameters, parameters.key);
            }

            incrementCounter(parameters);

            System.arraycopy(parameters.iv, 0, parameters.nonce, 0, 16);


            KeyScheduler.encryptBlock(parameters.nonce, parameters.codes, parameters.count);

            parameters.counter = 0;
            parameters.position = 2;
        }

        if (parameters.position != 2)
        {
            throw new FormatException(StringDecoder.decode("\u0016.7#/-!f&:.?&)#:<~", 95));
        }

        if (input == null)
        {
            input = new byte[0];
        }


        int i0=0;

        if (parameters.counter == 0)
        {
            if (finalize)
            {
                for ( ; i0 < (input.length & ~(16 - 1)); i0 += 16 )
                {
                    for ( int j = 0; j < 16; j++ )
                    {
                        output[i0 + j] = (byte) (input[i0 + j] ^ parameters.nonce[j]);
                        parameters.key[j] ^= output[i0 + j];
                    }

                    parameters.processedBytes += 128;

                    multiplyH(parameters, parameters.key);

                    // The next keystream block is prepared at once, so nonce always holds the
                    // keystream for the current block.
                    incrementCounter(parameters);

                    System.arraycopy(parameters.iv, 0, parameters.nonce, 0, 16);


                    KeyScheduler.encryptBlock(parameters.nonce, parameters.codes, parameters.count);
                }
            }
            else
            {
                for ( ; i0 < (input.length & ~(16 - 1)); i0 += 16 )
                {
                    for ( int j = 0; j < 16; j++ )
                    {
                        parameters.key[j] ^= output[i0 + j];
                        input[i0 + j] = (byte) (output[i0 + j] ^ parameters.nonce[j]);
                    }

                    parameters.processedBytes += 128;

                    multiplyH(parameters, parameters.key);

                    incrementCounter(parameters);

                    System.arraycopy(parameters.iv, 0, parameters.nonce, 0, 16);


                    KeyScheduler.encryptBlock(parameters.nonce, parameters.codes, parameters.count);
                }
            }
        }
        for ( ; i0 < input.length; i0++ )
        {
            // A full block is finished only when the next byte arrives. For example, with counter
            // 5 and 20 bytes, the 11th byte fills the block, the 12th triggers the multiply, and
            // counter ends at 9.
            if (parameters.counter == 16)
            {
                parameters.processedBytes += 128;

                multiplyH(parameters, parameters.key);

                incrementCounter(parameters);

                System.arraycopy(parameters.iv, 0, parameters.nonce, 0, 16);


                KeyScheduler.encryptBlock(parameters.nonce, parameters.codes, parameters.count);

                parameters.counter = 0;
            }

            if (finalize)
            {
                output[i0] = (byte) (input[i0] ^ parameters.nonce[parameters.counter]);
                parameters.key[parameters.counter++] ^= output[i0];
            }
            else
            {
                parameters.key[parameters.counter] ^= output[i0];
                input[i0] = (byte) (output[i0] ^ parameters.nonce[parameters.counter++]);
            }
        }
    }

    /**
     * Requires position 2, so it can only follow processBytes. The final hash is XORed with the
     * encrypted initial block and written to the first 16 bytes of buf at most, so a shorter buf
     * gets a truncated tag. No field other than position is reset here.
     */
    public static void doFinal(CipherState parameters, byte[] buf)
            throws FormatException
    {
        if (parameters.counter > 16 || parameters.counter < 0)
        {
            throw new FormatException(StringDecoder.decode(5, "Lhqieco,l|he|w}`f8"));
        }
        else if (parameters.position != 2)
        {
            throw new FormatException(StringDecoder.decode(59, "Rrk\u007fs)%b\"6\"3*-'>8b"));
        }


        if (parameters.counter > 0)
        {
            // The pending bytes were already XORed into the accumulator, so only the bit count and
            // one multiply remain; 3 bytes add 24.
            parameters.processedBytes += (parameters.counter * 8);

            multiplyH(parameters, parameters.key);
        }

        // The length block holds the associated-data bit count in bytes 0..7 and the ciphertext
        // bit count in bytes 8..15.
        writeWord((int) (parameters.totalBytes >>> 32), parameters.nonce, 0);

        writeWord((int) parameters.totalBytes, parameters.nonce, 4);

        writeWord((int) (parameters.processedBytes >>> 32), parameters.nonce, 8);

        writeWord((int) parameters.processedBytes, parameters.nonce, 12);

        for ( int i = 0; i < 16; i++ )
        {
            parameters.key[i] ^= parameters.nonce[i];
        }

        multiplyH(parameters, parameters.key);

        // nonce is reused to hold the saved initial block, whose encryption masks the hash.
        System.arraycopy(parameters.mac, 0, parameters.nonce, 0, 16);


        KeyScheduler.encryptBlock(parameters.nonce, parameters.codes, parameters.count);

        for ( int i = 0; i < 16 && i < buf.length; i++ )
        {
            buf[i] = (byte) (parameters.nonce[i] ^ parameters.key[i]);
        }

        parameters.position = 0;
    }

    /**
     * Reads four big-endian bytes as an unsigned value in the low 32 bits. Masking each shifted
     * byte stops sign extension, so bytes 80 00 00 01 give 0x80000001 rather than a negative long.
     */
    public static long readWord(byte[] buf, int off)
    {
        long word = 0;

        word |= ((long) ((buf[off] << 24) & 0xff000000L));
        word |= ((long) ((buf[off + 1] << 16) & 0x00ff0000));
        word |= ((long) ((buf[off + 2] << 8) & 0x0000ff00));
        word |= ((long) buf[off + 3] & 0xffL);

        return word;
    }

    /**
     * Big-endian counterpart of readWord; callers write a long as two calls, one for the high 32
     * bits and one for the low 32 bits.
     */
    public static void writeWord(int value, byte[] buf, int off)
    {
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }

    // multiplies the block by the hash subkey, one nibble at a time
    public static void multiplyH(CipherState parameters, byte[] key)
    {
        // Here H carries the low 64 bits and bl the high 64 bits, the reverse of init. Bytes are
        // taken from 15 down to 0, low nibble then high nibble, so the first nibble is loaded
        // without a shift.
        long H = parameters.sizes[key[15] & 15],
                bl = parameters.offsets[key[15] & 15];

        for ( int i = 15; i >= 0; i-- )
        {

            int x = key[i] & 15,
                    k = key[i] & 0xff;

            int rem;

            if (i != 15)
            {
                // The four bits about to leave the low half select the reduction entry that is
                // folded into the top of the high half.
                rem = (int) (H & 15);

                H = (bl << 60) | (H >>> 4);

                bl = (bl >>> 4) ^ (reductionTable[rem] << 48);

                H = H ^ parameters.sizes[x];

                bl = bl ^ parameters.offsets[x];
            }

            rem = (int) (H & 15);

            H = (bl << 60) | (H >>> 4);

            bl = (bl >>> 4) ^ (reductionTable[rem] << 48);
            H = H ^ parameters.sizes[k >>> 4];

            bl = bl ^ parameters.offsets[k >>> 4];
        }

        // The high half goes back to bytes 0..7 and the low half to bytes 8..15, overwriting the
        // block in place.
        writeWord((int) (bl >>> 32), key, 0);
        writeWord((int) bl, key, 4);

        writeWord((int) (H >>> 32), key, 8);
        writeWord((int) H, key, 12);
    }

    // increments the last four bytes of the counter block
    public static void incrementCounter(CipherState parameters)
            throws FormatException
    {

        // Throws only when index is exactly zero. init sets it to -1 and every call decrements it,
        // so starting from -1 it moves away from zero.
        if (parameters.index == 0)
        {
            throw new FormatException(StringDecoder.decode("\u001f#\"n\"1?+s69943*t", 363));
        }

        parameters.index--;

        // Bytes 15 down to 12 are incremented with carry, stopping at the first byte that does not
        // wrap to zero; 00 01 FF FF becomes 00 02 00 00, and FF FF FF FF wraps to all zeros
        // without touching bytes 0..11.
        for ( int i = 16; --i >= 12; )
        {
            if (++parameters.iv[i] != 0)
            {
                break;
            }
        }
    }
}

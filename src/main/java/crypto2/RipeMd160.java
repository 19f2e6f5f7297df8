/*
 * Computes a 160-bit digest with the RIPEMD-160 initial words, round functions and constants, as a
 * streaming transform: callers pass bytes to update in any number of pieces and then call finish
 * to get 20 bytes. update counts the input, gathers it into a 64-byte buffer and hands each full
 * buffer to compress as sixteen little-endian words. finish pads the leftover bytes with a 0x80
 * marker and the bit length, runs compress once or twice, and writes the five state words out
 * lowest byte first. compress runs two independent 80-step lines over the same block, built from
 * the static round helpers, and folds both into state. finish does not reset the counters or
 * state, so a new message needs reset first.
 */
package crypto2;

import app.StringDecoder;

/**
 * Implements ripemd160
 *
 */
public class RipeMd160
    extends BufferedTransform
{
    /**
     * Sets the inherited offset field to 160, which finish reads as the output length in bits (160
     * / 8 = 20 bytes), then loads the starting state through reset.
     */
    public RipeMd160()
    {
        this.offset = 160;
        reset();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Starts from a fresh instance, whose constructor has already set offset and reset it. It
        // then overwrites the counters and copies buffer and state element by element, so the copy
        // and the original go on hashing independently.
        RipeMd160 ret = new RipeMd160();
        ret.wrapCount = this.wrapCount;
        ret.byteCount = this.byteCount;
        ret.bufferOffset = this.bufferOffset;
        for(int i=0;i<this.buffer.length;i++)
            ret.buffer[i] = this.buffer[i];
        for(int i=0;i<this.state.length;i++)
            ret.state[i] = this.state[i];
        return ret;
    }

    @Override
    public void reset()
    {
        // All three counters go to zero, so update fills the buffer from index 0 and finish
        // encodes only the length fed after this call.
        this.wrapCount = 0;
        this.bufferOffset = 0;
        this.byteCount = 0;

        // These are the five RIPEMD-160 starting words; compress only adds to state, so every
        // message must begin from exactly these values.
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
        this.state[4] = 0xc3d2e1f0;
    }

    @Override
    public byte[] finish()
    {
        // Holds the final padded 64-byte chunk as sixteen little-endian words; it starts zeroed,
        // so every byte not written below is zero padding.
        int[] block = new int[16];

        // bitCount holds the byte count here; its low six bits give how many bytes still wait in
        // buffer, e.g. 100 bytes fed leaves 100 & 0x3F = 36.
        long bitCount = this.byteCount;
        // Puts pending byte i into word i >> 2 at bit (i & 3) * 8; byte 5 lands in word 1, bits 8
        // to 15.
        for(int i = 0, offset=0; offset < (bitCount & 0x3F); i += 1, offset+=1)
            block[i >> 2] |= ((this.buffer[offset]) & 0xFF) << ((i & 3) * 8);

        // Sets the 0x80 marker in the byte right after the data: with 36 pending bytes, 36 >>> 2 =
        // 9 and 36 & 3 = 0, so bit 7 of word 9.
        block[((int)bitCount >>> 2) & 15] |= (1 << ((((int)bitCount & 3) * 8) + 7));

        // Words 14 and 15 (bytes 56 to 63) hold the length, so with 56 to 63 pending bytes the
        // marker already sits there; this block is compressed and a zeroed block carries the
        // length. With 55 pending bytes the marker lands at byte 55 and one block suffices.
        if (((int)this.byteCount & 0x3F) > 55)
        {
            compress(block);
            block = new int[16];
        }

        // Low 32 bits of the message length in bits; the top three bits of byteCount shift out
        // here and reappear in word 15.
        block[14] = (((int)this.byteCount) << 3);
        // High word of the bit length: each wrap of byteCount stands for 2^32 bytes, which is 8 in
        // this word, plus the three bits lost from word 14. For byteCount 0x20000000 and no wraps,
        // word 14 is 0 and this word is 1.
        block[15] = (wrapCount << 3) | (((int)this.byteCount) >>> 29);

        compress(block);

        // The result length comes from offset (160 bits, 20 bytes), and each state word is written
        // lowest byte first at 4-byte steps.
        this.result = new byte[this.offset/8];
        writeIntLE(this.state[0], this.result, 0);
        writeIntLE(this.state[1], this.result, 4);
        writeIntLE(this.state[2], this.result, 8);
        writeIntLE(this.state[3], this.result, 12);
        writeIntLE(this.state[4], this.result, 16);

        return this.result;
    }

    @Override
    public void update(byte[] src, int offset, int length)
    {
        // A null source is rejected before any counter or buffer changes.
        if(src == null)
            throw new InvalidDataException(
                StringDecoder.decode(16, "tpfr"));
        // byteCount keeps only the low 32 bits of the total length, and wrapCount counts
        // overflows. Subtracting 0xffffffff and then 1 removes exactly 2^32: 0xFFFFFFF0 plus 0x20
        // gives 0x10, with wrapCount raised by one. One wrap per call is enough because length is
        // an int.
        if(this.byteCount + length > 0xffffffffL)
        {
            this.wrapCount += 1;
            this.byteCount = ((this.byteCount
                + (long)length) - (long)0xffffffffL) - 1;
        }
        else
        {
            this.byteCount += length;
        }

        // Each pass tops the buffer up to 64 bytes, compresses it and advances offset and length
        // by the bytes taken. The step clause sets bufferOffset to 0 only after both were advanced
        // by the old gap. With bufferOffset 10 and length 100, one pass takes 54 bytes and 46
        // remain.
        for(; length >=
                (this.buffer.length - this.bufferOffset);
            offset += this.buffer.length - this.bufferOffset,
            length -= this.buffer.length - this.bufferOffset,
            this.bufferOffset = 0)
        {
            // The parameter offset is the read position in src; it shadows the inherited offset
            // field that holds the output size.
            System.arraycopy(src, offset, this.buffer, this.bufferOffset,
                this.buffer.length - this.bufferOffset);

            // A new word array per block, filled from buffer so the next pass can overwrite buffer
            // freely.
            int[]   ints = new int[16];

            for (int i = 0, buf = 0; i != ints.length; i++)
            {
                // Bytes are read little-endian; the sign extension of buffer[buf + 3] does no
                // harm, because the shift by 24 keeps only its low 8 bits.
                ints[i] = ((int)this.buffer[buf + 3]) << 24
                        | ((0xFF & this.buffer[buf + 2]) << 16)
                        | ((0xFF & this.buffer[buf + 1]) << 8)
                        | (0xFF & this.buffer[buf]);
                buf += 4;
            }

            compress(ints);
        }

        // Fewer than 64 bytes remain here, so they are appended after any pending bytes and wait
        // for a later update or for finish.
        if(length > 0)
        {
            System.arraycopy(src, offset,
                this.buffer, this.bufferOffset, length);
            this.bufferOffset += length;
        }
    }

    /**
     * Mixes one 16-word block into state. Each helper call returns the new value of its first
     * argument and its third argument rotated by 10, and the call pattern shifts the five
     * variables one place per step. Each round reads the block words in its own fixed order with
     * fixed shift counts.
     */
    public final void compress(int[] block)
    {
        int A1 = this.state[0];
        int B1 = this.state[1];
        int C1 = this.state[2];
        int D1 = this.state[3];
        int E1 = this.state[4];

            /* Left rounds */
            
            /* Round 1 */
            int[] left = roundLeft1(A1,B1,C1,D1,E1,block[0], 11);
            // Each step writes back two of the five variables: left[0] replaces the one passed as
            // a, left[1] the one passed as c; the other three keep their values.
            A1 = left[0]; C1 = left[1];
            left = roundLeft1(E1,A1,B1,C1,D1,block[1], 14);
            E1 = left[0]; B1 = left[1];
            left = roundLeft1(D1,E1,A1,B1,C1,block[2], 15);
            D1 = left[0]; A1 = left[1];
            left = roundLeft1(C1,D1,E1,A1,B1,block[3], 12);
            C1 = left[0]; E1 = left[1];
            left = roundLeft1(B1,C1,D1,E1,A1,block[4], 5);
            B1 = left[0]; D1 = left[1];
            left = roundLeft1(A1,B1,C1,D1,E1,block[5], 8);
            A1 = left[0]; C1 = left[1];
            left = roundLeft1(E1,A1,B1,C1,D1,block[6], 7);
            E1 = left[0]; B1 = left[1];
            left = roundLeft1(D1,E1,A1,B1,C1,block[7], 9);
            D1 = left[0]; A1 = left[1];
            left = roundLeft1(C1,D1,E1,A1,B1,block[8], 11);
            C1 = left[0]; E1 = left[1];
            left = roundLeft1(B1,C1,D1,E1,A1,block[9], 13);
            B1 = left[0]; D1 = left[1];
            left = roundLeft1(A1,B1,C1,D1,E1,block[10], 14);
            A1 = left[0]; C1 = left[1];
            left = roundLeft1(E1,A1,B1,C1,D1,block[11], 15);
            E1 = left[0]; B1 = left[1];
            left = roundLeft1(D1,E1,A1,B1,C1,block[12], 6);
            D1 = left[0]; A1 = left[1];
            left = roundLeft1(C1,D1,E1,A1,B1,block[13], 7);
            C1 = left[0]; E1 = left[1];
            left = roundLeft1(B1,C1,D1,E1,A1,block[14], 9);
            B1 = left[0]; D1 = left[1];
            left = roundLeft1(A1,B1,C1,D1,E1,block[15], 8);
            A1 = left[0]; C1 = left[1];
            
            /* Round 2 */
            left = roundLeft2(E1,A1,B1,C1,D1, block[7], 7);
            // Round 2 reads words in the order 7, 4, 13, 1, ..., 8; roundLeft2 adds the constant
            // 0x5A827999.
            E1 = left[0]; B1 = left[1];
            left = roundLeft2(D1,E1,A1,B1,C1, block[4], 6);
            D1 = left[0]; A1 = left[1];
            left = roundLeft2(C1,D1,E1,A1,B1, block[13], 8);
            C1 = left[0]; E1 = left[1];
            left = roundLeft2(B1,C1,D1,E1,A1, block[1], 13);
            B1 = left[0]; D1 = left[1];
            left = roundLeft2(A1,B1,C1,D1,E1, block[10], 11);
            A1 = left[0]; C1 = left[1];
            left = roundLeft2(E1,A1,B1,C1,D1, block[6], 9);
            E1 = left[0]; B1 = left[1];
            left = roundLeft2(D1,E1,A1,B1,C1, block[15], 7);
            D1 = left[0]; A1 = left[1];
            left = roundLeft2(C1,D1,E1,A1,B1, block[3], 15);
            C1 = left[0]; E1 = left[1];
            left = roundLeft2(B1,C1,D1,E1,A1, block[12], 7);
            B1 = left[0]; D1 = left[1];
            left = roundLeft2(A1,B1,C1,D1,E1, block[0], 12);
            A1 = left[0]; C1 = left[1];
            left = roundLeft2(E1,A1,B1,C1,D1, block[9], 15);
            E1 = left[0]; B1 = left[1];
            left = roundLeft2(D1,E1,A1,B1,C1, block[5], 9);
            D1 = left[0]; A1 = left[1];
            left = roundLeft2(C1,D1,E1,A1,B1, block[2], 11);
            C1 = left[0]; E1 = left[1];
            left = roundLeft2(B1,C1,D1,E1,A1, block[14], 7);
            B1 = left[0]; D1 = left[1];
            left = roundLeft2(A1,B1,C1,D1,E1, block[11], 13);
            A1 = left[0]; C1 = left[1];
            left = roundLeft2(E1,A1,B1,C1,D1, block[8], 12);
            E1 = left[0]; B1 = left[1];
            
            /* Round 3 */
            left = roundLeft3(D1,E1,A1,B1,C1, block[3], 11);
            D1 = left[0]; A1 = left[1];
            left = roundLeft3(C1,D1,E1,A1,B1, block[10], 13);
            C1 = left[0]; E1 = left[1];
            left = roundLeft3(B1,C1,D1,E1,A1, block[14], 6);
            B1 = left[0]; D1 = left[1];
            left = roundLeft3(A1,B1,C1,D1,E1, block[4], 7);
            A1 = left[0]; C1 = left[1];
            left = roundLeft3(E1,A1,B1,C1,D1, block[9], 14);
            E1 = left[0]; B1 = left[1];
            left = roundLeft3(D1,E1,A1,B1,C1, block[15], 9);
            D1 = left[0]; A1 = left[1];
            left = roundLeft3(C1,D1,E1,A1,B1, block[8], 13);
            C1 = left[0]; E1 = left[1];
            left = roundLeft3(B1,C1,D1,E1,A1, block[1], 15);
            B1 = left[0]; D1 = left[1];
            left = roundLeft3(A1,B1,C1,D1,E1, block[2], 14);
            A1 = left[0]; C1 = left[1];
            left = roundLeft3(E1,A1,B1,C1,D1, block[7], 8);
            E1 = left[0]; B1 = left[1];
            left = roundLeft3(D1,E1,A1,B1,C1, block[0], 13);
            D1 = left[0]; A1 = left[1];
            left = roundLeft3(C1,D1,E1,A1,B1, block[6], 6);
            C1 = left[0]; E1 = left[1];
            left = roundLeft3(B1,C1,D1,E1,A1, block[13], 5);
            B1 = left[0]; D1 = left[1];
            left = roundLeft3(A1,B1,C1,D1,E1, block[11], 12);
            A1 = left[0]; C1 = left[1];
            left = roundLeft3(E1,A1,B1,C1,D1, block[5], 7);
            E1 = left[0]; B1 = left[1];
            left = roundLeft3(D1,E1,A1,B1,C1, block[12], 5);
            D1 = left[0]; A1 = left[1];

            /* Round 4 */
            left = roundLeft4(C1,D1,E1,A1,B1, block[1], 11);
            C1 = left[0]; E1 = left[1];
            left = roundLeft4(B1,C1,D1,E1,A1, block[9], 12);
            B1 = left[0]; D1 = left[1];
            left = roundLeft4(A1,B1,C1,D1,E1, block[11], 14);
            A1 = left[0]; C1 = left[1];
            left = roundLeft4(E1,A1,B1,C1,D1, block[10], 15);
            E1 = left[0]; B1 = left[1];
            left = roundLeft4(D1,E1,A1,B1,C1, block[0], 14);
            D1 = left[0]; A1 = left[1];
            left = roundLeft4(C1,D1,E1,A1,B1, block[8], 15);
            C1 = left[0]; E1 = left[1];
            left = roundLeft4(B1,C1,D1,E1,A1, block[12], 9);
            B1 = left[0]; D1 = left[1];
            left = roundLeft4(A1,B1,C1,D1,E1, block[4], 8);
            A1 = left[0]; C1 = left[1];
            left = roundLeft4(E1,A1,B1,C1,D1, block[13], 9);
            E1 = left[0]; B1 = left[1];
            left = roundLeft4(D1,E1,A1,B1,C1, block[3], 14);
            D1 = left[0]; A1 = left[1];
            left = roundLeft4(C1,D1,E1,A1,B1, block[7], 5);
            C1 = left[0]; E1 = left[1];
            left = roundLeft4(B1,C1,D1,E1,A1, block[15], 6);
            B1 = left[0]; D1 = left[1];
            left = roundLeft4(A1,B1,C1,D1,E1, block[14], 8);
            A1 = left[0]; C1 = left[1];
            left = roundLeft4(E1,A1,B1,C1,D1, block[5], 6);
            E1 = left[0]; B1 = left[1];
            left = roundLeft4(D1,E1,A1,B1,C1, block[6], 5);
            D1 = left[0]; A1 = left[1];
            left = roundLeft4(C1,D1,E1,A1,B1, block[2], 12);
            C1 = left[0]; E1 = left[1];

            /* Round 5 */
            left = roundLeft5(B1,C1,D1,E1,A1, block[4], 9);
            B1 = left[0]; D1 = left[1];
            left = roundLeft5(A1,B1,C1,D1,E1, block[0], 15);
            A1 = left[0]; C1 = left[1];
            left = roundLeft5(E1,A1,B1,C1,D1, block[5], 5);
            E1 = left[0]; B1 = left[1];
            left = roundLeft5(D1,E1,A1,B1,C1, block[9], 11);
            D1 = left[0]; A1 = left[1];
            left = roundLeft5(C1,D1,E1,A1,B1, block[7], 6);
            C1 = left[0]; E1 = left[1];
            left = roundLeft5(B1,C1,D1,E1,A1, block[12], 8);
            B1 = left[0]; D1 = left[1];
            left = roundLeft5(A1,B1,C1,D1,E1, block[2], 13);
            A1 = left[0]; C1 = left[1];
            left = roundLeft5(E1,A1,B1,C1,D1, block[10], 12);
            E1 = left[0]; B1 = left[1];
            left = roundLeft5(D1,E1,A1,B1,C1, block[14], 5);
            D1 = left[0]; A1 = left[1];
            left = roundLeft5(C1,D1,E1,A1,B1, block[1], 12);
            C1 = left[0]; E1 = left[1];
            left = roundLeft5(B1,C1,D1,E1,A1, block[3], 13);
            B1 = left[0]; D1 = left[1];
            left = roundLeft5(A1,B1,C1,D1,E1, block[8], 14);
            A1 = left[0]; C1 = left[1];
            left = roundLeft5(E1,A1,B1,C1,D1, block[11], 11);
            E1 = left[0]; B1 = left[1];
            left = roundLeft5(D1,E1,A1,B1,C1, block[6], 8);
            D1 = left[0]; A1 = left[1];
            left = roundLeft5(C1,D1,E1,A1,B1, block[15], 5);
            C1 = left[0]; E1 = left[1];
            left = roundLeft5(B1,C1,D1,E1,A1, block[13], 6);
            B1 = left[0]; D1 = left[1];

            /* Right rounds */
            int A2 = this.state[0];
            int B2 = this.state[1];
            int C2 = this.state[2];
            int D2 = this.state[3];
            int E2 = this.state[4];  
            
            /* Round 1 */
            int[] right = roundRight1(A2,B2,C2,D2,E2, block[5], 8);
            // The right line reads the block in its own word order, starting at word 5, with its
            // own shift counts.
            A2 = right[0]; C2 = right[1];
            right = roundRight1(E2,A2,B2,C2,D2, block[14], 9);
            E2 = right[0]; B2 = right[1];
            right = roundRight1(D2,E2,A2,B2,C2, block[7], 9);
            D2 = right[0]; A2 = right[1];
            right = roundRight1(C2,D2,E2,A2,B2, block[0], 11);
            C2 = right[0]; E2 = right[1];
            right = roundRight1(B2,C2,D2,E2,A2, block[9], 13);
            B2 = right[0]; D2 = right[1];
            right = roundRight1(A2,B2,C2,D2,E2, block[2], 15);
            A2 = right[0]; C2 = right[1];
            right = roundRight1(E2,A2,B2,C2,D2, block[11], 15);
            E2 = right[0]; B2 = right[1];
            right = roundRight1(D2,E2,A2,B2,C2, block[4], 5);
            D2 = right[0]; A2 = right[1];
            right = roundRight1(C2,D2,E2,A2,B2, block[13], 7);
            C2 = right[0]; E2 = right[1];
            right = roundRight1(B2,C2,D2,E2,A2, block[6], 7);
            B2 = right[0]; D2 = right[1];
            right = roundRight1(A2,B2,C2,D2,E2, block[15], 8);
            A2 = right[0]; C2 = right[1];
            right = roundRight1(E2,A2,B2,C2,D2, block[8], 11);
            E2 = right[0]; B2 = right[1];
            right = roundRight1(D2,E2,A2,B2,C2, block[1], 14);
            D2 = right[0]; A2 = right[1];
            right = roundRight1(C2,D2,E2,A2,B2, block[10], 14);
            C2 = right[0]; E2 = right[1];
            right = roundRight1(B2,C2,D2,E2,A2, block[3], 12);
            B2 = right[0]; D2 = right[1];
            right = roundRight1(A2,B2,C2,D2,E2, block[12], 6);
            A2 = right[0]; C2 = right[1];
            
            /* Round 2 */
            right = roundRight2(E2,A2,B2,C2,D2, block[6], 9);
            E2 = right[0]; B2 = right[1];
            right = roundRight2(D2,E2,A2,B2,C2, block[11], 13);
            D2 = right[0]; A2 = right[1];
            right = roundRight2(C2,D2,E2,A2,B2, block[3], 15);
            C2 = right[0]; E2 = right[1];
            right = roundRight2(B2,C2,D2,E2,A2, block[7], 7);
            B2 = right[0]; D2 = right[1];
            right = roundRight2(A2,B2,C2,D2,E2, block[0], 12);
            A2 = right[0]; C2 = right[1];
            right = roundRight2(E2,A2,B2,C2,D2, block[13], 8);
            E2 = right[0]; B2 = right[1];
            right = roundRight2(D2,E2,A2,B2,C2, block[5], 9);
            D2 = right[0]; A2 = right[1];
            right = roundRight2(C2,D2,E2,A2,B2, block[10], 11);
            C2 = right[0]; E2 = right[1];
            right = roundRight2(B2,C2,D2,E2,A2, block[14], 7);
            B2 = right[0]; D2 = right[1];
            right = roundRight2(A2,B2,C2,D2,E2, block[15], 7);
            A2 = right[0]; C2 = right[1];
            right = roundRight2(E2,A2,B2,C2,D2, block[8], 12);
            E2 = right[0]; B2 = right[1];
            right = roundRight2(D2,E2,A2,B2,C2, block[12], 7);
            D2 = right[0]; A2 = right[1];
            right = roundRight2(C2,D2,E2,A2,B2, block[4], 6);
            C2 = right[0]; E2 = right[1];
            right = roundRight2(B2,C2,D2,E2,A2, block[9], 15);
            B2 = right[0]; D2 = right[1];
            right = roundRight2(A2,B2,C2,D2,E2, block[1], 13);
            A2 = right[0]; C2 = right[1];
            right = roundRight2(E2,A2,B2,C2,D2, block[2], 11);
            E2 = right[0]; B2 = right[1];
            
            /* Round 3 */
            right = roundRight3(D2,E2,A2,B2,C2, block[15], 9);
            D2 = right[0]; A2 = right[1];
            right = roundRight3(C2,D2,E2,A2,B2, block[5], 7);
            C2 = right[0]; E2 = right[1];
            right = roundRight3(B2,C2,D2,E2,A2, block[1], 15);
            B2 = right[0]; D2 = right[1];
            right = roundRight3(A2,B2,C2,D2,E2, block[3], 11);
            A2 = right[0]; C2 = right[1];
            right = roundRight3(E2,A2,B2,C2,D2, block[7], 8);
            E2 = right[0]; B2 = right[1];
            right = roundRight3(D2,E2,A2,B2,C2, block[14], 6);
            D2 = right[0]; A2 = right[1];
            right = roundRight3(C2,D2,E2,A2,B2, block[6], 6);
            C2 = right[0]; E2 = right[1];
            right = roundRight3(B2,C2,D2,E2,A2, block[9], 14);
            B2 = right[0]; D2 = right[1];
            right = roundRight3(A2,B2,C2,D2,E2, block[11], 12);
            A2 = right[0]; C2 = right[1];
            right = roundRight3(E2,A2,B2,C2,D2, block[8], 13);
            E2 = right[0]; B2 = right[1];
            right = roundRight3(D2,E2,A2,B2,C2, block[12], 5);
            D2 = right[0]; A2 = right[1];
            right = roundRight3(C2,D2,E2,A2,B2, block[2], 14);
            C2 = right[0]; E2 = right[1];
            right = roundRight3(B2,C2,D2,E2,A2, block[10], 13);
            B2 = right[0]; D2 = right[1];
            right = roundRight3(A2,B2,C2,D2,E2, block[0], 13);
            A2 = right[0]; C2 = right[1];
            right = roundRight3(E2,A2,B2,C2,D2, block[4], 7);
            E2 = right[0]; B2 = right[1];
            right = roundRight3(D2,E2,A2,B2,C2, block[13], 5);
            D2 = right[0]; A2 = right[1];
            
            /* Round 4 */
            right = roundRight4(C2,D2,E2,A2,B2, block[8], 15);
            C2 = right[0]; E2 = right[1];
            right = roundRight4(B2,C2,D2,E2,A2, block[6], 5);
            B2 = right[0]; D2 = right[1];
            right = roundRight4(A2,B2,C2,D2,E2, block[4], 8);
            A2 = right[0]; C2 = right[1];
            right = roundRight4(E2,A2,B2,C2,D2, block[1], 11);
            E2 = right[0]; B2 = right[1];
            right = roundRight4(D2,E2,A2,B2,C2, block[3], 14);
            D2 = right[0]; A2 = right[1];
            right = roundRight4(C2,D2,E2,A2,B2, block[11], 14);
            C2 = right[0]; E2 = right[1];
            right = roundRight4(B2,C2,D2,E2,A2, block[15], 6);
            B2 = right[0]; D2 = right[1];
            right = roundRight4(A2,B2,C2,D2,E2, block[0], 14);
            A2 = right[0]; C2 = right[1];
            right = roundRight4(E2,A2,B2,C2,D2, block[5], 6);
            E2 = right[0]; B2 = right[1];
            right = roundRight4(D2,E2,A2,B2,C2, block[12], 9);
            D2 = right[0]; A2 = right[1];
            right = roundRight4(C2,D2,E2,A2,B2, block[2], 12);
            C2 = right[0]; E2 = right[1];
            right = roundRight4(B2,C2,D2,E2,A2, block[13], 9);
            B2 = right[0]; D2 = right[1];
            right = roundRight4(A2,B2,C2,D2,E2, block[9], 12);
            A2 = right[0]; C2 = right[1];
            right = roundRight4(E2,A2,B2,C2,D2, block[7], 5);
            E2 = right[0]; B2 = right[1];
            right = roundRight4(D2,E2,A2,B2,C2, block[10], 15);
            D2 = right[0]; A2 = right[1];
            right = roundRight4(C2,D2,E2,A2,B2, block[14], 8);
            C2 = right[0]; E2 = right[1];
            
            /* Round 5 */
            right = roundRight5(B2,C2,D2,E2,A2, block[12], 8);
            B2 = right[0]; D2 = right[1];
            right = roundRight5(A2,B2,C2,D2,E2, block[15], 5);
            A2 = right[0]; C2 = right[1];
            right = roundRight5(E2,A2,B2,C2,D2, block[10], 12);
            E2 = right[0]; B2 = right[1];
            right = roundRight5(D2,E2,A2,B2,C2, block[4], 9);
            D2 = right[0]; A2 = right[1];
            right = roundRight5(C2,D2,E2,A2,B2, block[1], 12);
            C2 = right[0]; E2 = right[1];
            right = roundRight5(B2,C2,D2,E2,A2, block[5], 5);
            B2 = right[0]; D2 = right[1];
            right = roundRight5(A2,B2,C2,D2,E2, block[8], 14);
            A2 = right[0]; C2 = right[1];
            right = roundRight5(E2,A2,B2,C2,D2, block[7], 6);
            E2 = right[0]; B2 = right[1];
            right = roundRight5(D2,E2,A2,B2,C2, block[6], 8);
            D2 = right[0]; A2 = right[1];
            right = roundRight5(C2,D2,E2,A2,B2, block[2], 13);
            C2 = right[0]; E2 = right[1];
            right = roundRight5(B2,C2,D2,E2,A2, block[13], 6);
            B2 = right[0]; D2 = right[1];
            right = roundRight5(A2,B2,C2,D2,E2, block[14], 5);
            A2 = right[0]; C2 = right[1];
            right = roundRight5(E2,A2,B2,C2,D2, block[0], 15);
            E2 = right[0]; B2 = right[1];
            right = roundRight5(D2,E2,A2,B2,C2, block[3], 13);
            D2 = right[0]; A2 = right[1];
            right = roundRight5(C2,D2,E2,A2,B2, block[9], 11);
            C2 = right[0]; E2 = right[1];
            right = roundRight5(B2,C2,D2,E2,A2, block[11], 11);
            B2 = right[0]; D2 = right[1];

        // Combines both lines with shifted indices: new state[i] is old state[i + 1] plus one left
        // and one right variable. newFirst is kept aside because old state[0] is still needed for
        // state[4]; storing it first would put the new value into that sum.
        int newFirst = C1 + this.state[1] + D2;
        this.state[1] = this.state[2] + D1 + E2;
        this.state[2] = this.state[3] + E1 + A2;
        this.state[3] = this.state[4] + A1 + B2;
        this.state[4] = this.state[0] + B1 + C2;
        this.state[0] = newFirst;
    }

    /**
     * Stores n in buf[offset] to buf[offset + 3], lowest byte first; offset + 3 must lie inside
     * buf.
     */
    public static void writeIntLE(int n, byte[] buf, int offset)
    {
        buf[offset + 3] = (byte)((n >>> 24) & 0xFF);
        buf[offset + 2] = (byte)((n >>> 16) & 0xFF);
        buf[offset + 1] = (byte)((n >>> 8)  & 0xFF);
        buf[offset]     = (byte)((n >>> 0)  & 0xFF);
    }

    /**
     * Rotates the 32 bits of x left by n; e.g. rotateLeft(0x80000001, 1) gives 0x00000003.
     */
    public static int rotateLeft(int x, int n)
    {
        return (x << n) | (x >>> (32 - n));
    }

    /**
     * Bitwise select: where x has a 1 the bit comes from y, elsewhere from z.
     */
    public static int choose(int x, int y, int z)
    {
        return (x & y) | ((~x) & z);
    }

    /**
     * Bitwise select by the third argument: where z has a 1 the bit comes from x, elsewhere from
     * y.
     */
    public static int chooseInverse(int x, int y, int z)
    {
        return (x & z) | (y & (~z));
    }

    /**
     * Left round 1 step: XOR of b, c and d plus message word x with no added constant; the sum is
     * rotated by s and increased by e, and c is rotated by 10. b is only reused as a local, so
     * only the new a and c are returned.
     */
    public static int[] roundLeft1(int a, int b, int c, int d, int e, int x, int s)
    {
        b = b ^ c ^ d;
        a = a + b + x;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, (int)c };
    }

    /**
     * Left round 2 step: select of c or d by b, plus x and 0x5A827999, then the same rotate, add e
     * and rotate c by 10 as every step.
     */
    public static int[] roundLeft2(int a, int b, int c, int d, int e, int x, int s)
    {
        b = choose(b, c, d);
        b += x + 0x5A827999;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        
        return new int[]{ a, c };
    }

    /**
     * Left round 3 step: (b OR NOT c) XOR d, plus x and 0x6ED9EBA1.
     */
    public static int[] roundLeft3(int a, int b, int c, int d, int e, int x, int s)
    {
        b = (b | (~c)) ^ d;
        b += x + 0x6ED9EBA1;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Left round 4 step: select of b or c by d, plus x and 0x8F1BBCDC.
     */
    public static int[] roundLeft4(int a, int b, int c, int d, int e, int x, int s)
    {
        b = chooseInverse(b, c, d);
        b += x + 0x8F1BBCDC;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Left round 5 step: b XOR (c OR NOT d), plus x and 0xA953FD4E.
     */
    public static int[] roundLeft5(int a, int b, int c, int d, int e, int x, int s)
    {
        b = b ^ (c | (~d));
        b += x + 0xA953FD4E;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Right round 1 step: uses the left round 5 function, b XOR (c OR NOT d), with constant
     * 0x50A28BE6.
     */
    public static int[] roundRight1(int a, int b, int c, int d, int e, int x, int s)
    {
        b = b ^ (c | (~d));
        b += x + 0x50A28BE6;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Right round 2 step: select of b or c by d, as in left round 4, with constant 0x5C4DD124.
     */
    public static int[] roundRight2(int a, int b, int c, int d, int e, int x, int s)
    {
        b = chooseInverse(b, c, d);
        b += x + 0x5C4DD124;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Right round 3 step: (b OR NOT c) XOR d, as in left round 3, with constant 0x6D703EF3.
     */
    public static int[] roundRight3(int a, int b, int c, int d, int e, int x, int s)
    {
        b = (b | (~c)) ^ d;
        b += x + 0x6D703EF3;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Right round 4 step: select of c or d by b, as in left round 2, with constant 0x7A6D76E9.
     */
    public static int[] roundRight4(int a, int b, int c, int d, int e, int x, int s)
    {
        b = choose(b, c, d);
        b += x + 0x7A6D76E9;
        a = a + b;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Right round 5 step: plain XOR of b, c and d with no added constant, mirroring left round 1.
     */
    public static int[] roundRight5(int a, int b, int c, int d, int e, int x, int s)
    {
        b = b ^ c ^ d;
        a = a + b + x;
        a = rotateLeft(a, s) + e;
        c = rotateLeft(c, 10);
        return new int[]{ a, c };
    }

    /**
     * Number of times byteCount passed 2^32; finish multiplies it by 8 into the high length word.
     */
    public int wrapCount = 0;
    /**
     * Low 32 bits of the total bytes fed since reset; update keeps it within 0 to 0xffffffff.
     */
    public long byteCount = 0;
    /**
     * Count of pending bytes at the front of buffer, from 0 to 63 between calls.
     */
    public int bufferOffset = 0;
    /**
     * Holds input until a full 64-byte block is ready for compress.
     */
    public byte[] buffer = new byte[64];
    /**
     * The five chaining words, loaded by reset, changed by compress and written out by finish.
     */
    public int[] state = new int[5];
}

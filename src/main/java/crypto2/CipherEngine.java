/*
 * Derives an outputLength-byte value from an input slice and a salt using a memory-filling hash.
 * hashBytes hashes the public fields and the input into a header digest, seeds the first two
 * 1024-byte blocks of each lane from it, then recomputes every block over several passes by
 * compressing its predecessor with a chosen reference block. At the end it XORs the last block of
 * every lane together and hashes the result to the output size. engineCompress is the block mixer,
 * built on permuteRows and mixGroup, while initHash and squeezeInto drive a reusable HashState2
 * for outputs of any length. The fields must be set before hashBytes runs: salt must be non-null
 * and parallelism non-zero, since salt.length is read and memoryCost is divided by 4 *
 * parallelism.
 */
package crypto2;

import app.StringDecoder;

/**
 * Argon2-style memory-hard hash engine.
 */
public class CipherEngine {
    
    /**
     * With 0, reference positions come from the previous block for the whole run; with 2 they
     * switch to that mode from slice 2 of pass 0 onward; any other value uses counter-derived
     * address blocks throughout. It is also hashed into the header and the address blocks.
     */
    public int variant = 0;
    public int passes = 0;
    /**
     * Requested block count, rounded down to a multiple of 4 * parallelism: memoryCost 4096 with
     * parallelism 4 gives segLen 256, 1024 blocks per lane and a 4 MiB array.
     */
    public int memoryCost = 0;
    public int parallelism = 0;
    /**
     * The default 80 exceeds the 64-byte hasher limit, so squeezeInto takes its chained path.
     */
    public int outputLength = 80;
    public byte[] salt = null;

    public byte[] hashBytes(byte[] dataToHash, int reuseStart, int reuseLimit) throws FormatException {
        // initHash returns the object it is given, so hasher, memGen and finRes below all refer to
        // this one HashState2, which is reset before each use.
        HashState2 hasher = (HashState2) CryptoUtil.getCipher(StringDecoder.decode("}l`if6G", 2079));
        // Parameters go in as 4-byte little-endian words in a fixed order (parallelism,
        // outputLength, memoryCost, passes, 19, variant), and reordering them changes every
        // output.
        hasher.update(intToBytes(parallelism), 0, 4, null, 0);
        hasher.update(intToBytes(outputLength), 0, 4, null, 0);
        hasher.update(intToBytes(memoryCost), 0, 4, null, 0);
        hasher.update(intToBytes(passes), 0, 4, null, 0);
        hasher.update(intToBytes(19), 0, 4, null, 0);
        hasher.update(intToBytes(variant), 0, 4, null, 0);
        // reuseLimit is hashed as a length word before absorb receives dataToHash with reuseStart
        // and reuseLimit.
        hasher.update(intToBytes(reuseLimit), 0, 4, null, 0);
        hasher.absorb(dataToHash, reuseStart, reuseLimit);
        hasher.update(intToBytes(salt.length), 0, 4, null, 0);
        hasher.update(salt, 0, salt.length, null, 0);
        hasher.update(intToBytes(0), 0, 4, null, 0);
        // The digest is read from hasher.result, and only its first 64 bytes seed the lanes.
        byte[] headerHash = hasher.process(intToBytes(0), 0, 4);
        headerHash = hasher.result;
        HashState2 memGen = null;
        // segLen is the number of blocks per slice in one lane, and readPtr is the lane length,
        // which serves as the wrap-around modulus for all block indices.
        int segLen = memoryCost / (4 * parallelism);
        int segWidth = segLen * 4;
        int readPtr = segWidth;
        int targetMem = segWidth * parallelism;
        // blocks are stored column by column: block i of a lane sits at (parallelism * i + lane) * 1024
        byte[] memory = new byte[targetMem * 1024];
        // Column 0 of each lane is the hash of the header, the word 0 and the lane index, expanded
        // to 1024 bytes.
        for (int chunk = 0; chunk < parallelism; chunk++){
            memGen = initHash(hasher, 1024);
            memGen.update(headerHash, 0, 64, null, 0);
            memGen.update(intToBytes(0), 0, 4, null, 0);
            memGen.process(intToBytes(chunk), 0, 4);
            squeezeInto(memGen, 1024, memory, chunk*1024);
            hasher = memGen;
        }
        // Column 1 uses the word 1 instead and lands at offset (parallelism + lane) * 1024.
        for (int chunk = 0; chunk < parallelism; chunk++){
            memGen = initHash(hasher, 1024);
            memGen.update(headerHash, 0, 64, null, 0);
            memGen.update(intToBytes(1), 0, 4, null, 0);
            memGen.process(intToBytes(chunk), 0, 4);
            squeezeInto(memGen, 1024, memory, (chunk+parallelism)*1024);
            hasher = memGen;
        }
        int rStart = 2;
        // true while reference positions are read from the previous block
        boolean indepCell = variant == 0;
        // Carries the last address block across lanes and slices and starts as a new block.
        byte[] emptyData = new byte[1024];
        for (int seg = 0; seg < passes; seg++){
            for (int sBit = 0; sBit < 4; sBit++) {
                if(seg == 0 && sBit == 2 && variant == 2){
                    indepCell = true;
                }
                for (int lane = 0; lane < parallelism; lane++) {
                    byte[] prePtr = emptyData;
                    // Each lane's slice is finished before the next lane starts, so another lane's
                    // blocks from the current slice are already final.
                    for (int index = rStart; index < segLen; index++) {
                        int areaSize = sBit * segLen;
                        int currIdx = areaSize + index;
                        // currIdx is 0 only at slice 0 on passes after the first, and then the
                        // predecessor wraps to the lane's last block.
                        int prevIdx = currIdx == 0 ? readPtr - 1 : currIdx - 1;
                        int dataX;
                        int dataY;
                        byte[] contentBlock;
                        if(indepCell){
                            dataX = readInt(memory, (parallelism * prevIdx + lane) * 1024);
                            dataY = readInt(memory, (parallelism * prevIdx + lane) * 1024 + 4);
                            contentBlock = prePtr;
                        } else {
                            // A 1024-byte address block holds 128 pairs of 32-bit values, so a new
                            // one is built at the slice's first index and every 128 indices. For
                            // example, index 130 reads pair 2 of the block built at index 128.
                            if (index != rStart && index % 128 != 0) {
                                contentBlock = prePtr;
                            } else {
                                // build a fresh address block from the position counters
                                byte[] inputBlock = new byte[1024];
                                writeLong(inputBlock, 0, (long) seg);
                                writeLong(inputBlock, 8, (long) lane);
                                writeLong(inputBlock, 16, (long) sBit);
                                writeLong(inputBlock, 24, (long) targetMem);
                                writeLong(inputBlock, 32, (long) passes);
                                writeLong(inputBlock, 40, (long) variant);
                                writeLong(inputBlock, 48, index / 128L + 1L);
                                byte[] mTmp = new byte[1024];
                                // Two compressions, each against a new block, turn the counter
                                // block into the address block.
                                engineCompress(mTmp, 0, mTmp, 0, inputBlock, 0);
                                contentBlock = new byte[1024];
                                engineCompress(contentBlock, 0, contentBlock, 0, mTmp, 0);
                            }
                            dataX = readInt(contentBlock, index % 128 * 8);
                            dataY = readInt(contentBlock, index % 128 * 8 + 4);
                        }
                        // In slice 0 of pass 0 the reference stays in the current lane; otherwise
                        // dataY, taken unsigned, picks the lane, so dataY = -1 with 4 lanes gives
                        // 4294967295 % 4 = 3.
                        int refLane = seg == 0 && sBit == 0 ? lane : (int) ((dataY & 0xFFFFFFFFL) % parallelism);
                        // The window start is 0 in pass 0, else the slice after the current one,
                        // wrapping: sBit 3 gives 0, and sBit 1 gives 2 * segLen.
                        int j = seg == 0 ? 0 : (sBit + 1) % 4 * segLen;
                        // The same lane may use every block before the current one. Another lane
                        // may use only its finished slices, minus one more at index 0. Pass 0,
                        // same lane, currIdx 5 gives refArea (4 + readPtr) % readPtr = 4.
                        if (refLane == lane) {
                            areaSize = prevIdx;
                        } else if (index == 0) {
                            areaSize = (areaSize + readPtr - 1) % readPtr;
                        }
                        areaSize = areaSize + readPtr - j;
                        int refArea = areaSize % readPtr;
                        // The high 32 bits of dataX squared scale the window size, and relPos
                        // counts back from the newest block. dataX 0 gives relPos refArea - 1, the
                        // newest block, while dataX 0xFFFFFFFF gives xHigh 0xFFFFFFFE and relPos
                        // 0, the window's first block.
                        long dX = dataX & 0xFFFFFFFFL;
                        dX *= dX;
                        int xHigh = (int) (dX >>> 32);
                        long scaled = refArea;
                        scaled *= xHigh & 0xFFFFFFFFL;
                        int relPos = refArea - 1 - (int) (scaled >>> 32);
                        int refIndex = (j + relPos) % readPtr;
                        // engineCompress XORs into the target, so on pass 0 it lands on the
                        // array's initial zeros, and on later passes it folds into the block's
                        // previous content.
                        engineCompress(memory, (parallelism * currIdx + lane) * 1024,
                                memory, (parallelism * prevIdx + lane) * 1024,
                                memory, (parallelism * refIndex + refLane) * 1024);
                        prePtr = contentBlock;
                    }
                    emptyData = prePtr;
                }
                rStart = 0;
            }
        }
        byte[] finalBlk = new byte[1024];
        int lastCol = readPtr - 1;
        // The final block starts as lane 0's last block, and the loop XORs in the last block of
        // each other lane, 16 bytes per step, 64 steps per lane.
        System.arraycopy(memory, parallelism * lastCol * 1024, finalBlk, 0, 1024);
        for (int l2 = 1; l2 < parallelism; l2++){
            int iIdx = 0;
            int sPtr = (parallelism * lastCol + l2) * 1024;
            int remaining = 1024;
            while (remaining >= 16) {
                remaining -= 16;
                for (int j = 0; j < 16; j++){
                    finalBlk[iIdx++] ^= memory[sPtr++];
                }
            }
        }
        int rsize = outputLength;
        byte[] result = new byte[rsize];
        // The output hash covers the outputLength word followed by the 1024-byte final block.
        HashState2 finRes = initHash(hasher, outputLength);
        finRes.process(finalBlk, 0, 1024);
        squeezeInto(finRes, outputLength, result, 0);
        return result;
    }

    /**
     * Encodes an int as four little-endian bytes.
     */
    public final byte[] intToBytes(int addInt){
        byte[] addBytes = new byte[4];
        addBytes[0] = (byte)(addInt         & 0xFF);
        addBytes[1] = (byte)((addInt >> 8)  & 0xFF);
        addBytes[2] = (byte)((addInt >> 16) & 0xFF);
        addBytes[3] = (byte)((addInt >> 24) & 0xFF);
        return addBytes;
    }

    /**
     * Reads four little-endian bytes as an int.
     */
    public final int readInt(byte[] apik, int mak){
        int great    = apik[mak+0] & 0xFF;
        great |= (apik[mak+1] & 0xFF) << 8;
        great |= (apik[mak+2] & 0xFF) << 16;
        // The top byte needs no mask because the left shift by 24 pushes its sign-extension bits
        // out of the int.
        great |= apik[mak+3] << 24;
        return great;
    }

    /**
     * Reads eight little-endian bytes as a long.
     */
    public final long readLong(byte[] p, int s){
        // Each byte is masked with 0xFFL so that sign extension cannot set the higher bits.
        long rl = p[s+0] & 0xFFL;
        rl |= (p[s+1] & 0xFFL) << 8;
        rl |= (p[s+2] & 0xFFL) << 16;
        rl |= (p[s+3] & 0xFFL) << 24;
        rl |= (p[s+4] & 0xFFL) << 32;
        rl |= (p[s+5] & 0xFFL) << 40;
        rl |= (p[s+6] & 0xFFL) << 48;
        rl |= (p[s+7] & 0xFFL) << 56;
        return rl;
    }

    /**
     * Writes a long as eight little-endian bytes.
     */
    public final void writeLong(byte[] msg, int offs, long val){
        long rl = val;
        msg[offs + 0] = (byte) rl;
        msg[offs + 1] = (byte) (rl >> 8);
        msg[offs + 2] = (byte) (rl >> 16);
        msg[offs + 3] = (byte) (rl >> 24);
        msg[offs + 4] = (byte) (rl >> 32);
        msg[offs + 5] = (byte) (rl >> 40);
        msg[offs + 6] = (byte) (rl >> 48);
        msg[offs + 7] = (byte) (rl >> 56);
    }

    /**
     * Resets the hasher for an output of the given size (at most 64) and feeds the size in.
     * @param seed hasher to reuse
     * @param size requested output size
     * @return prepared hasher
     */
     public final HashState2 initHash (HashState2 seed, int size) throws FormatException {
        // The hasher emits at most 64 bytes, so size 1024 sets length 64 but still prefixes the
        // full size as 00 04 00 00. It resets again after a length change so the new length takes
        // effect.
        int cap = 64;
        seed.reset();
        int mt = size > cap ? cap : size;
        if(seed.length != mt){
            seed.length = mt;
            seed.reset();
        }
        seed.update(intToBytes(size), 0, 4, null, 0);
        return seed;
    };

    /**
     * Writes size bytes of output into idx at cr, rehashing in 32-byte steps while more than 64 remain.
     * @param seed prepared hasher
     * @param size number of output bytes
     * @return the hasher
     */
    public final HashState2 squeezeInto (HashState2 seed, int size, byte[] idx, int cr) throws FormatException {
        HashState2 start = seed;
        int subint = size;
        int btmp = 0;
        int horChunk = 32;
        int cap = 64;
        // Each round keeps 32 bytes and rehashes the whole 64-byte digest. Size 1024 runs 30
        // rounds (960 bytes) and ends with a 64-byte copy; size 80 runs one round, then sets the
        // length to 48 and copies 48 bytes. Sizes of 64 or less skip the loop.
        while (subint > cap) {
            int mt = 0;
            byte[] more = start.result;
            System.arraycopy(more, btmp, idx, cr, horChunk);
            cr += horChunk;
            subint -= horChunk;
            start.reset();
            mt = subint > cap ? cap : subint;
            if(start.length != mt){
                start.length = mt;
                start.reset();
            }
            start.process(more, 0, cap);

        }
        System.arraycopy(start.result, btmp, idx, cr, subint);
        return start;
    }

    /**
     * Rotates right by r bits.
     */
     public final long rotateRight(long x, int r) {
        // x2 is (64 - r) mod 64, so r = 0 gives x | x = x instead of an out-of-range shift.
        int x2 = -r & 0x3f;
        int y = r & 0x3f;
        return (x << x2) | (x >>> y);
    }

    /**
     * Mixes four words of the state in place.
     */
     public final void mixGroup(long[] dE, int packA, int packB, int packC, int packD){
        // Each addition also adds twice the product of the two low 32-bit halves, and all
        // arithmetic wraps modulo 2^64. The rotations are by 32, 24, 16 and 63.
        dE[packA]               = (dE[packA]           + dE[packB])                    + 2 * (dE[packA] & 0xFFFFFFFFL)             *(dE[packB] & 0xFFFFFFFFL);
        dE[packD]               = rotateRight(dE[packD] ^ dE[packA],          32);
        dE[packC]               = (dE[packC]           + dE[packD])                    + 2 * (dE[packC] & 0xFFFFFFFFL)             *(dE[packD] & 0xFFFFFFFFL);
        dE[packB]               = rotateRight(dE[packB] ^ dE[packC],          24);
        dE[packA]               = (dE[packA]           + dE[packB])                    + 2 * (dE[packA] & 0xFFFFFFFFL)             *(dE[packB] & 0xFFFFFFFFL);
        dE[packD]               = rotateRight(dE[packD] ^ dE[packA],          16);
        dE[packC]               = (dE[packC]           + dE[packD])                    + 2 * (dE[packC] & 0xFFFFFFFFL)             *(dE[packD] & 0xFFFFFFFFL);
        dE[packB]               = rotateRight(dE[packB] ^ dE[packC],          63);
        };

 /**
     * Copies eight word pairs from src into dst and runs the column and diagonal mixing on them.
     */
     public final void permuteRows(long[] dst, int dstOff, int dstSeg, long[] src, int srcOff, int srcSeg){

        // The 16 words are copied first, so src stays unchanged when it differs from dst. The
        // first four calls mix word groups (0,2,4,6) and (1,3,5,7) by pair, and the last four mix
        // the diagonals.
        for (int q = 0; q < 8; q++) {
        dst[dstOff + q * dstSeg] = src[srcOff + q * srcSeg];
        dst[dstOff + q * dstSeg + 1] = src[srcOff + q * srcSeg + 1];
        }

         mixGroup(dst, dstOff + 0 * dstSeg + 0, dstOff + 2 * dstSeg + 0, dstOff + 4 * dstSeg + 0, dstOff + 6 * dstSeg + 0);
         mixGroup(dst, dstOff + 0 * dstSeg + 1, dstOff + 2 * dstSeg + 1, dstOff + 4 * dstSeg + 1, dstOff + 6 * dstSeg + 1);

         mixGroup(dst, dstOff + 1 * dstSeg + 0, dstOff + 3 * dstSeg + 0, dstOff + 5 * dstSeg + 0, dstOff + 7 * dstSeg + 0);
         mixGroup(dst, dstOff + 1 * dstSeg + 1, dstOff + 3 * dstSeg + 1, dstOff + 5 * dstSeg + 1, dstOff + 7 * dstSeg + 1);

         mixGroup(dst, dstOff + 0 * dstSeg + 0, dstOff + 2 * dstSeg + 1, dstOff + 5 * dstSeg + 0, dstOff + 7 * dstSeg + 1);
         mixGroup(dst, dstOff + 0 * dstSeg + 1, dstOff + 3 * dstSeg + 0, dstOff + 5 * dstSeg + 1, dstOff + 6 * dstSeg + 0);
         mixGroup(dst, dstOff + 1 * dstSeg + 0, dstOff + 3 * dstSeg + 1, dstOff + 4 * dstSeg + 0, dstOff + 6 * dstSeg + 1);
         mixGroup(dst, dstOff + 1 * dstSeg + 1, dstOff + 2 * dstSeg + 0, dstOff + 4 * dstSeg + 1, dstOff + 7 * dstSeg + 0);
    }

    /**
     * Block compression: XORs two 1024-byte blocks, permutes rows then columns,
     * and XORs both the input and the permuted result into the target block.
     */
     public final void engineCompress(byte[] result, int resultOff, byte[] secondBlk, int secondOff, byte[] lastBlk, int lastOff){
        // R = second XOR last is kept in lastBlk0. Rows are then permuted into secondBlk0, and
        // columns of that into fastMem.
        long[] lastBlk0 = new long[128];
        long[] secondBlk0 = new long[128];
        long[] fastMem = new long[128];
        int rI;

        for (int i = 0; i < 128; i++){
            rI = i * 8;
            lastBlk0[i] = readLong(secondBlk, secondOff + rI) ^ readLong(lastBlk, lastOff + rI);
        }

        for (int i = 0; i < 8; i++){
            rI = i * 16;
            // With stride 2 and offset i * 16, each call touches 16 consecutive words, one row of
            // the 8x16 word grid.
            permuteRows(secondBlk0, rI, 2, lastBlk0, rI, 2);       // P - rows
        }

        for (int i = 0; i < 8; i++){
            rI = i * 2;
            // With stride 16 and offset i * 2, each call touches word pair i in all eight rows,
            // which forms a column.
            permuteRows(fastMem, rI, 16, secondBlk0, rI, 16);      // Q - columns
        }

        for (int i = 0; i < 128; i++){
            rI = i * 8 + resultOff;
            // The result is read before it is written, so it may alias secondBlk, as when mTmp is
            // passed as both.
            writeLong(result, rI, readLong(result, rI) ^ lastBlk0[i] ^ fastMem[i]);
        }

        
     }
}

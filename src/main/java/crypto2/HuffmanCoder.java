/*
 * Builds a length-limited Huffman code over a fixed alphabet and writes symbols with it. A caller
 * fills frequencies, calls buildCodes, sets output, and then calls emitSymbol for each symbol.
 * buildCodes merges nodes through a MinHeap into a tree, records per-symbol code lengths in
 * symbolData, clamps them to maxLength in computeLengths, and then has assignCodes turn the
 * per-length counts into canonical codes. These codes are stored bit-reversed in codes. symbolData
 * is shared state: the tree writes it, computeLengths may rewrite it, and assignCodes reads it.
 */
package crypto2;

import app.StringDecoder;

public class HuffmanCoder {
    // bit-reversal table for 4-bit values
    public static byte[] NIBBLE_REVERSE = new byte[16];
    /**
     * Longest code length allowed; computeLengths clamps longer lengths to it and sizes its count
     * arrays from it.
     */
    public byte maxLength;
    /**
     * Per-symbol weights that buildTree and computeLengths feed into MinHeap; the caller fills
     * them before buildCodes.
     */
    public short[] frequencies;
    /**
     * Per-symbol codes from assignCodes, already bit-reversed so that emitSymbol passes them
     * straight to writeBits.
     */
    public short[] codes;
    /**
     * Per-symbol code lengths, with 0 marking a symbol that gets no code.
     */
    public byte[] symbolData;
    /**
     * Destination for emitSymbol; it is null after construction, so a caller must assign it before
     * emitting.
     */
    public BitBuffer output;

    static {
        // Entry i holds i with its four bits in reverse order: for example 1 (0001) maps to 8
        // (1000), and 12 (1100) maps to 3 (0011).
        NIBBLE_REVERSE[0] = 0;
        NIBBLE_REVERSE[1] = 8;
        NIBBLE_REVERSE[2] = 4;
        NIBBLE_REVERSE[3] = 12;
        // Entries 0 to 3 are given directly; adding a high bit to the value adds its mirrored low
        // bit to the reversal, so +4 adds 2, +8 adds 1 and +12 adds 3.
        for (int i = 0; i < 4; i++) {
            NIBBLE_REVERSE[i + 4] = (byte) (NIBBLE_REVERSE[i] + 2 & 0xf);
            NIBBLE_REVERSE[i + 8] = (byte) (NIBBLE_REVERSE[i] + 1 & 0xf);
            NIBBLE_REVERSE[i + 12] = (byte) (NIBBLE_REVERSE[i] + 3 & 0xf);
        }
    }

    /**
     * Reverses all 16 bits of b one nibble at a time: the low nibble's reversal goes to the top,
     * the next nibble's to bits 8 to 11, and so on. So 0x0001 gives 0x8000 (negative as a short),
     * and 0x8000 gives 0x0001. Every parseInt("0") test is false, so only the table lookups take
     * effect. b must lie in 0 to 65535, because b >> 12 indexes the table unmasked.
     */
    public static short bitReverse16(int b) throws RuntimeException {
        byte[] table = NIBBLE_REVERSE;
        String marker = "0";
        int phase;
        byte nibble;
        if (Integer.parseInt("0") != 0) {
            phase = 9;
            nibble = 0;
        } else {
            nibble = table[b & 0xf];
            phase = 6;
            marker = "0";
        }
        int phase2;
        String marker2;
        int result;
        byte[] lookup;
        if (phase != 0) {
            result = nibble << 12;
            lookup = NIBBLE_REVERSE;
            phase2 = 0;
            marker2 = "0";
        } else {
            phase2 = phase + 5;
            result = 1;
            lookup = null;
            marker2 = marker;
        }
        int index;
        if (Integer.parseInt(marker2) != 0) {
            phase2 += 13;
            index = 1;
        } else {
            index = b >> 4;
            phase2 += 14;
            marker2 = "0";
        }
        byte nibble2;
        if (phase2 != 0) {
            nibble2 = lookup[index & 0xf];
            phase2 = 0;
            marker2 = "0";
        } else {
            phase2 += 10;
            nibble2 = 0;
        }
        int phase3;
        if (Integer.parseInt(marker2) != 0) {
            phase3 = phase2 + 13;
        } else {
            result |= nibble2 << 8;
            phase3 = phase2 + 2;
            marker2 = "0";
        }
        String marker3;
        byte[] lookup2;
        int shift;
        int value;
        if (phase3 != 0) {
            lookup2 = NIBBLE_REVERSE;
            shift = 8;
            marker3 = "0";
            value = b;
            phase3 = 0;
        } else {
            phase3 += 7;
            lookup2 = null;
            shift = 0;
            value = 1;
            marker3 = marker2;
        }
        if (Integer.parseInt(marker3) != 0) {
            phase3 += 11;
        } else {
            value = value >> shift & 0xf;
            phase3 += 15;
            marker3 = "0";
        }
        int part;
        int phase4;
        if (phase3 != 0) {
            part = lookup2[value] << 4;
            phase4 = 0;
            marker3 = "0";
        } else {
            phase4 = phase3 + 14;
            part = 1;
        }
        byte[] lookup3;
        if (Integer.parseInt(marker3) != 0) {
            phase4 += 10;
            lookup3 = null;
            b = 1;
        } else {
            result |= part;
            lookup3 = NIBBLE_REVERSE;
            phase4 += 9;
        }
        return (short) (result | (phase4 != 0 ? lookup3[b >> 12] : (byte) 0) & 0xf);
    }

    /**
     * maxLength is narrowed to a byte, and all three per-symbol arrays get symbolCount entries.
     */
    public HuffmanCoder(int symbolCount, int maxLength) {
        output = null;
        this.maxLength = 15;
        this.maxLength = ((byte) maxLength);
        frequencies = new short[symbolCount];
        codes = new short[symbolCount];
        symbolData = new byte[symbolCount];
        for (int i = 0; i < symbolCount; i++) {
            frequencies[i] = 0;
            codes[i] = 0;
            symbolData[i] = 0;
        }
    }

    public void buildCodes() throws ProtocolException {
        String marker = "0";
        try {
            int phase;
            HuffmanNode root;
            if (Integer.parseInt("0") != 0) {
                phase = 14;
                root = null;
            } else {
                // The parsed constant is zero, so the tree is always built and written; the later
                // branches only route symbolData into computeLengths.
                root = buildTree(this.frequencies);
                phase = 5;
                marker = "0";
            }
            if (phase != 0) {
                // writeTree receives symbolData and 0, and computeLengths then treats the entries
                // of symbolData as code lengths.
                root.writeTree(this.symbolData, 0);
                marker = "0";
            }
            HuffmanCoder self;
            byte[] lengths;
            if (Integer.parseInt(marker) != 0) {
                self = null;
                lengths = null;
            } else {
                lengths = this.symbolData;
                self = this;
            }
            // computeLengths returns the number of symbols of each length, which assignCodes needs
            // to place the first code of each length.
            short[] counts = self.computeLengths(lengths);
            assignCodes(this.symbolData, counts);
        } catch (ProtocolException pex) {
            // Only error 132 is handled here; every other ProtocolException propagates unchanged.
            if (pex.errorCode != 132) {
                throw pex;
            }
            // fall back to a one-bit length for the first used symbol
            int i;
            short[] freq;
            for (i = 0; i < (freq = this.frequencies).length && freq[i] == 0; i++) {
            }
            // If every frequency is zero, the scan runs to the end and symbol 0 gets the length
            // instead; codes is not rewritten on this path.
            if (i != this.frequencies.length) {
                this.symbolData[i] = 1;
            } else {
                this.symbolData[0] = 1;
            }
        }
    }

    /**
     * Passes codes[value] and the bit count symbolData[value] to output.writeBits; the parsed
     * constant is zero, so value is always used directly.
     */
    public void emitSymbol(int value) {
        BitBuffer bitBuffer = output;
        int phase;
        short[] array;
        int index;
        if (Integer.parseInt("0") != 0) {
            phase = 7;
            array = null;
            index = 1;
        } else {
            array = codes;
            phase = 4;
            index = value;
        }
        short code;
        byte[] lengths;
        if (phase != 0) {
            code = array[index];
            lengths = this.symbolData;
        } else {
            code = 256;
            lengths = null;
        }
        bitBuffer.writeBits(code, lengths[value]);
    }

    /**
     * Scans back from the last symbol past zero lengths: for lengths {3,0,2,0,0} it returns 3, and
     * it returns 1 even when every length is zero, because the scan stops at index 0.
     */
    public int usedLength() {
        int pos = this.symbolData.length - 1;
        while ((symbolData[pos] == 0) && (pos > 0)) {
            pos--;
        }
        return pos + 1;
    }

    /**
     * Each round removes the two lightest nodes, joins them under a new HuffmanNode and reinserts
     * it, until one node remains; that node is returned as the root. The insert is done inline, so
     * heap.size and heap.items are updated directly.
     */
    public final HuffmanNode buildTree(short[] freq) throws ProtocolException {
        MinHeap heap = new MinHeap(freq, freq.length);
        do {
            HuffmanNode lo = heap.removeMin();
            HuffmanNode hi;
            if (Integer.parseInt("0") != 0) {
                hi = lo;
                lo = null;
            } else {
                hi = heap.removeMin();
            }
            HuffmanNode combo = new HuffmanNode(lo, hi);
            if (heap.size == heap.items.length) {
                throw new ProtocolException(199, StringDecoder.decodeString("", 1961));
            }
            int newSize;
            if (Integer.parseInt("0") != 0) {
                newSize = 1;
            } else {
                newSize = heap.size + 1;
            }
            heap.size = newSize;
            // sift the merged node up to its place in the heap
            int hole;
            int step;
            // With 0-based indexing the parent of hole is (hole-1)/2. While that parent is heavier
            // than the merged node, the parent moves down into hole. step is always 2 after the
            // body, so the update always moves hole to (hole-1)/2.
            for (hole = heap.size - 1; hole > 0
                    && heap.items[(Integer.parseInt("0") != 0 ? 1 : hole - 1) / 2].weight > combo.weight; hole = (step
                    != 0 ? hole - 1 : 1) / 2) {
                HuffmanNode[] items = heap.items;
                String marker = "0";
                int phase;
                int dest;
                HuffmanNode[] source;
                if (Integer.parseInt("0") != 0) {
                    phase = 9;
                    dest = 1;
                    source = null;
                } else {
                    source = heap.items;
                    phase = 4;
                    marker = "0";
                    dest = hole;
                }
                int parent;
                String marker2;
                if (phase != 0) {
                    parent = hole - 1;
                    phase = 0;
                    marker2 = "0";
                } else {
                    phase += 8;
                    parent = 1;
                    marker2 = marker;
                }
                if (Integer.parseInt(marker2) != 0) {
                    step = phase + 8;
                } else {
                    items[dest] = source[parent / 2];
                    step = phase + 2;
                }
            }
            // The merged node lands in the first slot whose parent is no heavier, which keeps the
            // heap order.
            heap.items[hole] = combo;
        } while (heap.size > 1);
        return heap.removeMin();
    }

    /**
     * Limits code lengths to maxLength. occur counts the clamped symbols at each over-long length,
     * and codeLength counts symbols per length from 0 to maxLength. Without clamping, the counts
     * are returned as they are. With clamping, an overflow amount is derived, codes are moved to
     * longer lengths to pay it off, and the lengths are dealt back to the symbols by weight.
     */
    public final short[] computeLengths(byte[] symbolData) throws ProtocolException {
        // Leaves room for lengths up to maxLength+99 before clamping.
        byte[] occur = new byte[this.maxLength + 100];
        for (int idx = 0; idx < this.maxLength + 100; idx++) {
            occur[idx] = 0;
        }
        boolean tooLong = false;
        byte size;
        int extra;
        if (Integer.parseInt("0") != 0) {
            size = 0;
            extra = 0;
        } else {
            size = this.maxLength;
            extra = 1;
        }
        short[] codeLength = new short[size + extra];
        for (int k = 0; k <= this.maxLength; k++) {
            codeLength[k] = 0;
        }
        for (int k = 0; k < symbolData.length; k++) {
            byte limit;
            // For example, with maxLength 3 a symbol of length 5 adds one to occur[5], is stored
            // as 3 and is counted in codeLength[3].
            if (symbolData[k] > (limit = this.maxLength)) {
                occur[symbolData[k]]++;
                symbolData[k] = limit;
                tooLong = true;
            }
            codeLength[symbolData[k]]++;
        }
        if (tooLong) {
            // count the code space overflow caused by clamping long codes
            int overflow = 0;
            HuffmanCoder self;
            int carry;
            if (Integer.parseInt("0") != 0) {
                self = null;
                carry = 1;
            } else {
                carry = 0;
                self = this;
            }
            int len = self.maxLength + 100 - 1;
            int top;
            // From the deepest length up to maxLength+1, carry becomes half the previous carry
            // plus that level's occur count, and overflow gains the same amount; an odd carry at
            // any level throws error 199.
            while (len >= (top = this.maxLength) + 1) {
                if (carry % 2 != 0) {
                    throw new ProtocolException(199, StringDecoder.decode(6, ""));
                }
                int divisor = 2;
                String marker = "0";
                int half;
                int phase;
                if (Integer.parseInt("0") != 0) {
                    half = 1;
                    overflow = carry;
                    phase = 13;
                } else {
                    half = carry / divisor;
                    phase = 5;
                    marker = "0";
                }
                String marker2;
                byte count;
                if (phase != 0) {
                    count = occur[len];
                    marker2 = "0";
                    phase = 0;
                } else {
                    phase += 13;
                    count = 0;
                    marker2 = marker;
                }
                int phase2;
                if (Integer.parseInt(marker2) != 0) {
                    phase2 = phase + 8;
                } else {
                    overflow = count + half + overflow;
                    phase2 = phase + 15;
                }
                byte count2;
                int next;
                if (phase2 != 0) {
                    count2 = occur[len];
                    next = overflow;
                    overflow = half;
                } else {
                    count2 = 0;
                    next = 1;
                }
                carry = overflow + count2;
                len--;
                overflow = next;
            }
            // push codes down to longer lengths until the overflow is absorbed
            while (true) {
                // top starts at maxLength and steps down to the next length that still has codes.
                if (codeLength[--top] == 0) {
                    continue;
                }
                int one;
                int shift;
                // Each pass moves one code from length top to top+1 and subtracts
                // 2^(maxLength-top) from overflow, with top taken before it is incremented. The
                // walk goes deeper until overflow is paid off or top reaches maxLength.
                do {
                    codeLength[top]--;
                    String marker = "0";
                    int phase;
                    if (Integer.parseInt("0") != 0) {
                        phase = 14;
                    } else {
                        codeLength[top + 1]++;
                        phase = 7;
                        marker = "0";
                    }
                    HuffmanCoder current;
                    if (phase != 0) {
                        marker = "0";
                        current = this;
                    } else {
                        overflow = 1;
                        current = null;
                    }
                    one = 1;
                    if (Integer.parseInt(marker) != 0) {
                        shift = 1;
                    } else {
                        shift = current.maxLength - top;
                    }
                    top++;
                } while ((overflow -= one << shift) > 0 && top < this.maxLength);
                if (overflow <= 0) {
                    // A negative overflow is settled by moving half of it, rounded toward zero,
                    // from length maxLength to maxLength-1.
                    if (overflow < 0) {
                        byte last;
                        byte lastIndex = last = this.maxLength;
                        short adjust;
                        codeLength[last] += adjust = (short) (overflow / 2);
                        codeLength[lastIndex - 1] -= adjust;
                    }
                    try {
                        // A fresh heap yields symbols lightest first, and lengths are dealt from
                        // maxLength downward, so the least frequent symbols get the longest codes;
                        // error 132 from the heap becomes 199.
                        MinHeap heap = new MinHeap(this.frequencies, this.frequencies.length);
                        for (int length = this.maxLength; length >= 1; length--) {
                            for (int k = 0; k < codeLength[length]; k++) {
                                symbolData[heap.removeMin().symbol] = (byte) length;
                            }
                        }
                        return codeLength;
                    } catch (ProtocolException pex) {
                        if (pex.errorCode == 132) {
                            throw new ProtocolException(199,
                                    StringDecoder.decodeString("", 4));
                        }
                        throw pex;
                    }
                }
            }
        }
        return codeLength;
    }

    /**
     * Canonical codes are laid out in a 16-bit space aligned to the left: codeOffset[length] is
     * the first code of that length, and each code of length L takes 2^(16-L) of the space. With
     * one code of length 1, one of length 2 and two of length 3, the offsets are 0, 0x8000 and
     * 0xC000, and the total reaches 65536. Symbols then take the codes of their length in index
     * order, each one bit-reversed.
     */
    public final void assignCodes(byte[] symbolData, short[] codeLength) throws ProtocolException {
        int code = 0;
        int phase;
        if (Integer.parseInt("0") != 0) {
            phase = 8;
        } else {
            // Symbols of length 0 must not take code space, so their count is cleared before the
            // sum.
            codeLength[0] = 0;
            phase = 10;
        }
        byte size;
        int extra;
        if (phase != 0) {
            size = this.maxLength;
            extra = 1;
        } else {
            size = 0;
            extra = 0;
        }
        int[] codeOffset = new int[size + extra];
        for (int length = 1; length <= this.maxLength; length++) {
            codeOffset[length] = code;
            short count;
            int phase2;
            if (Integer.parseInt("0") != 0) {
                count = 256;
                code = 1;
                phase2 = 12;
            } else {
                count = codeLength[length];
                phase2 = 6;
            }
            int shift;
            if (phase2 != 0) {
                shift = 16 - length;
            } else {
                shift = 1;
            }
            code += count << shift;
        }
        // codes are assigned only when the lengths fill the 16-bit code space exactly
        if (code == 65536) {
            for (int k = 0; k < symbolData.length; k++) {
                if (symbolData[k] != 0) {
                    codes[k] = bitReverse16(codeOffset[symbolData[k]]);
                    // The next symbol of the same length gets the following code: for example,
                    // 0xC000 and then 0xE000 at length 3.
                    codeOffset[symbolData[k]] += 1 << 16 - symbolData[k];
                }
            }
            return;
        }
        throw new ProtocolException(199, StringDecoder.decode(95, ""));
    }
}

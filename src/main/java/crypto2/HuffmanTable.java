/*
 * Builds a decoding table from per-symbol code lengths and decodes one symbol per call from a
 * BitReader. Codes are canonical and held left-aligned in 16 bits, so each code of length b steps
 * by 2^(16-b). The first 512 entries are indexed by the next 9 input bits. Codes longer than 9
 * bits share a negative primary entry that points to a sub-table placed after slot 512.
 */
package crypto2;

import app.StringDecoder;

/**
 * Lookup table for decoding Huffman-coded symbols from a bit stream.
 */
public class HuffmanTable {

    public short[] table;

    public HuffmanTable(byte[] codeLengths) throws ProtocolException {
        /** 1: Count number of codes for each code length */
        int[] bl_count = new int[16];
        int i;
        for (i = 0; i < 16; i++) {
            bl_count[i] = 0;
        }

        /** 2: Find the numerical value of the smallest code for each code length */
        int[] next_code = new int[16];
        for (i = 0; i < 16; i++) {
            next_code[i] = 0;
        }

        int code = 0;
        for (i = 0; i < codeLengths.length; i++) {
            // Lengths run from 0 to 15, and 0 marks a symbol with no code.
            if (codeLengths[i] < 0 || codeLengths[i] > 15) {
                throw new ProtocolException(101,
                                            StringDecoder.decode(495, "\f?57s8080,1){820xt!cg`%sw("));
            }
            if (codeLengths[i] > 0) {
                bl_count[codeLengths[i]]++;
            }
        }

        int table_size = 512;
        for (int bits = 1; bits <= 15; bits++) {
            next_code[bits] = code;
            code += bl_count[bits] << (16 - bits);
            if (bits >= 10) {
                int start = next_code[bits] & 0x1ff80;
                int end = code & 0x1ff80;
                // Each 9-bit prefix covered by codes of length b (10 or more) adds a sub-table of
                // 2^(b-9) entries; two prefixes under 11-bit codes add 8.
                table_size += (end - start) >> (16 - bits);
            }
        }
        // The sum must be exactly 0x10000, or 0x8000 for a lone 1-bit code: lengths {1,1} give
        // 0x10000 and pass, while {2,2,2} give 0xC000 and are rejected.
        if ((code & 0x7fff) != 0 || code > 0x10000) {
            throw new ProtocolException(101,
                                        StringDecoder.decode(495, "\f?57s8080,1){820xt!cg`%sw("));
        }
        table = new short[table_size];

        // entries for codes longer than 9 bits point to sub-tables behind the first 512 slots
        int ti = 512;
        // Longest lengths come first, so a prefix shared with shorter codes gets the sub-table of
        // the longer length. The shorter range stops before that masked prefix.
        for (int bits = 15; bits >= 10; bits--) {
            int cend = (code & 0x1ff80);
            int cstart = (code -= bl_count[bits] << (16 - bits)) & 0x1ff80;
            for (i = cstart; i < cend; i += (1 << 7)) {
                // The entry packs -(sub-table start) << 4 with the code length, which decodeSymbol
                // uses as the number of bits to peek.
                table[HuffmanCoder.bitReverse16(i)] =
                        (short) ((-ti << 4) | bits);
                ti += (1 << (bits - 9));
            }
        }
        for (i = 0; i < codeLengths.length; i++) {
            int bits = codeLengths[i];
            if (bits == 0) {
                continue;
            }
            code = next_code[bits];
            int rcode = HuffmanCoder.bitReverse16(code);
            if (bits <= 9) {
                // Every slot whose low bits match the reversed code gets the entry, so a 3-bit
                // code fills 64 of the 512 slots.
                do {
                    table[rcode] = (short) ((i << 4) | bits);
                    rcode += (1 << bits);
                } while (rcode < 512);
            } else {
                int subcode = table[rcode & 0x1ff] >> 4;
                int subtreesize = 1 << (table[rcode & 0x1ff] & 0xf);

                do {
                    int treeCode = -subcode |
                            (rcode >> 9);
                    table[treeCode] = (short) ((i << 4) | bits);

                    rcode += (1 << bits);
                } while (rcode < subtreesize);
            }
            // The next code of this length is one step of 2^(16-bits) higher.
            next_code[bits] = code + (1 << (16 - bits));
        }
    }

    public int decodeSymbol(BitReader input) {
        int lookahead, symb, bits;

        // A negative peek means fewer than 9 bits remain.
        if ((lookahead = input.peekBits(9)) >= 0) {
            if ((symb = table[lookahead]) >= 0) {
                input.skipBits(symb & 0xf);
                return symb >> 4;
            }
            /* The current bits are the prefix of a longer code;
             * the entry points to a sub-table.
             */
            int tmp =
                    -(symb >> 4);
            bits = symb & 0xf;
            if ((lookahead = input.peekBits(bits)) >= 0) {
                symb = table[tmp | (lookahead >> 9)];
                bits = symb & 0xf;

                input.skipBits(bits);
                return symb >> 4;
            } else {
                // Near the end of input, all remaining bits are peeked, and -1 is returned when
                // the matched code is longer than what is left.
                bits = input.bitCount + (input.end - input.pos) * 8;
                lookahead = input.peekBits(bits);
                symb = table[tmp | (lookahead >> 9)];
                if ((symb & 0xf) <= bits) {
                    input.skipBits(symb & 0xf);
                    return symb >> 4;
                } else {
                    return -1;
                }
            }
        } else {
            bits = input.bitCount + (input.end - input.pos) * 8;
            lookahead = input.peekBits(bits);
            symb = table[lookahead];
            if (symb >= 0 && (symb & 0xf) <= bits) {
                input.skipBits(symb & 0xf);
                return symb >> 4;
            } else {
                return -1;
            }
        }
    }
}

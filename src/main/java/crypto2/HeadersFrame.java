package crypto2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * HTTP/2 HEADERS frame (type 1) and the HPACK header coding (RFC 7541) of the header blocks.
 * Sending encodes the owner stream's header list (indexed static-table fields and literals that
 * are not indexed, strings Huffman-coded when huffman is set and that is shorter); receiving
 * decodes every HPACK representation, with the decoding table kept in the connection.
 */
public class HeadersFrame extends SecurePacket {
    /** Connection-specific header fields, which HTTP/2 forbids (RFC 7540, section 8.1.2.2). */
    public static String[] encodedNames = {"connection", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade"};

    /** The HPACK static table (RFC 7541, appendix A); entry i is at index i + 1. */
    public static final String[][] STATIC_TABLE = {
        {":authority", ""}, {":method", "GET"}, {":method", "POST"}, {":path", "/"},
        {":path", "/index.html"}, {":scheme", "http"}, {":scheme", "https"}, {":status", "200"},
        {":status", "204"}, {":status", "206"}, {":status", "304"}, {":status", "400"},
        {":status", "404"}, {":status", "500"}, {"accept-charset", ""}, {"accept-encoding", "gzip, deflate"},
        {"accept-language", ""}, {"accept-ranges", ""}, {"accept", ""}, {"access-control-allow-origin", ""},
        {"age", ""}, {"allow", ""}, {"authorization", ""}, {"cache-control", ""},
        {"content-disposition", ""}, {"content-encoding", ""}, {"content-language", ""}, {"content-length", ""},
        {"content-location", ""}, {"content-range", ""}, {"content-type", ""}, {"cookie", ""},
        {"date", ""}, {"etag", ""}, {"expect", ""}, {"expires", ""},
        {"from", ""}, {"host", ""}, {"if-match", ""}, {"if-modified-since", ""},
        {"if-none-match", ""}, {"if-range", ""}, {"if-unmodified-since", ""}, {"last-modified", ""},
        {"link", ""}, {"location", ""}, {"max-forwards", ""}, {"proxy-authenticate", ""},
        {"proxy-authorization", ""}, {"range", ""}, {"referer", ""}, {"refresh", ""},
        {"retry-after", ""}, {"server", ""}, {"set-cookie", ""}, {"strict-transport-security", ""},
        {"transfer-encoding", ""}, {"user-agent", ""}, {"vary", ""}, {"via", ""},
        {"www-authenticate", ""}};

    /** Code lengths of the HPACK Huffman code (RFC 7541, appendix B) for symbols 0-255 and EOS. */
    public static final byte[] HUFFMAN_LENGTHS = {
        13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
        6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
        13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
        15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5, 6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
        20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23, 24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
        22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23, 21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
        26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25, 19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
        20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23, 26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
        30};

    /** The Huffman code of each symbol; the code is canonical, so it follows from the lengths. */
    public static final int[] HUFFMAN_CODES = new int[257];
    /** The symbols ordered by code length, then value; and per length its first code and position. */
    public static final int[] HUFFMAN_SYMBOLS = new int[257];
    public static final int[] HUFFMAN_FIRST_CODE = new int[31];
    public static final int[] HUFFMAN_FIRST_INDEX = new int[31];
    public static final int[] HUFFMAN_COUNT = new int[31];

    static {
        int code = 0;
        int index = 0;
        for (int length = 1; length <= 30; length++) {
            HUFFMAN_FIRST_CODE[length] = code;
            HUFFMAN_FIRST_INDEX[length] = index;
            for (int symbol = 0; symbol < 257; symbol++) {
                if (HUFFMAN_LENGTHS[symbol] == length) {
                    HUFFMAN_CODES[symbol] = code++;
                    HUFFMAN_SYMBOLS[index++] = symbol;
                    HUFFMAN_COUNT[length]++;
                }
            }
            code <<= 1;
        }
    }

    /** SETTINGS_HEADER_TABLE_SIZE of this side: the HPACK default, which it never changes. */
    public static final int DEFAULT_TABLE_SIZE = 4096;

    /** The stream that sends or received the frame. */
    public SessionState owner;
    /** The header fields (NameValuePair): the owner's list when sending, the decoded ones when received. */
    public Vector headers;
    /** When set, strings are sent Huffman-coded where that is shorter. */
    public boolean huffman = false;

    public HeadersFrame(SessionState owner) {
        this.owner = owner;
        this.headers = owner != null ? owner.headers : new Vector();
    }

    /** END_STREAM is set. */
    public boolean hasFlag() {
        return (this.status & 0x01) != 0;
    }

    @Override
    public byte[] serialize() {
        this.type = 1;
        this.payload = encodeHeaders(this.headers, this.huffman);
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        int start = 0;
        int end = this.payload.length;
        if ((this.status & 0x08) != 0) {
            if (end < 1) {
                throw new ProtocolException(1, "HEADERS frame too short for its padding");
            }
            end -= this.payload[start++] & 0xFF;
        }
        if ((this.status & 0x20) != 0) {
            start += 5;
        }
        if (end < start) {
            throw new ProtocolException(1, "HEADERS frame padding exceeds the payload");
        }
        this.headers = decodeHeaders(this.payload, start, end - start, this.owner);
    }

    /** The HPACK header block of a list of header fields (NameValuePair). */
    public static byte[] encodeHeaders(Vector fields, boolean huffman) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.size(); i++) {
            NameValuePair field = (NameValuePair) fields.get(i);
            String name = field.name.toLowerCase();
            String value = field.value == null ? "" : field.value;
            int nameIndex = 0;
            int fieldIndex = 0;
            for (int j = 0; j < STATIC_TABLE.length && fieldIndex == 0; j++) {
                if (STATIC_TABLE[j][0].equals(name)) {
                    if (nameIndex == 0) {
                        nameIndex = j + 1;
                    }
                    if (STATIC_TABLE[j][1].equals(value)) {
                        fieldIndex = j + 1;
                    }
                }
            }
            if (fieldIndex != 0) {
                writeInteger(out, 0x80, 7, fieldIndex);
                continue;
            }
            // literal header field without indexing
            writeInteger(out, 0x00, 4, nameIndex);
            if (nameIndex == 0) {
                writeString(out, name, huffman);
            }
            writeString(out, value, huffman);
        }
        return out.toByteArray();
    }

    /**
     * Decodes the HPACK header block data[offset, offset + length) into a Vector of NameValuePair.
     * The decoding table is the connection's of reader; without one, a table of this block only.
     */
    public static Vector decodeHeaders(byte[] data, int offset, int length, SessionState reader) {
        ProtocolSession session = reader != null ? reader.writer : null;
        Vector table = session != null ? session.headerTable : new Vector();
        int limit = session != null ? session.headerTableLimit : DEFAULT_TABLE_SIZE;
        Vector fields = new Vector();
        int[] pos = {offset};
        int end = offset + length;
        if (end > data.length) {
            throw new ProtocolException(1, "header block runs past the frame");
        }
        while (pos[0] < end) {
            int b = data[pos[0]] & 0xFF;
            if ((b & 0x80) != 0) {
                NameValuePair entry = tableEntry(table, readInteger(data, pos, end, 7));
                fields.addElement(new NameValuePair(entry.name, entry.value));
            } else if ((b & 0xE0) == 0x20) {
                // dynamic table size update, at most the size this side allows (the default)
                limit = readInteger(data, pos, end, 5);
                if (limit > DEFAULT_TABLE_SIZE) {
                    throw new ProtocolException(9, "HPACK table size update above the limit: " + limit);
                }
                if (session != null) {
                    session.headerTableLimit = limit;
                }
                evict(table, limit);
            } else {
                boolean indexing = (b & 0xC0) == 0x40;
                int index = readInteger(data, pos, end, indexing ? 6 : 4);
                String name = index == 0 ? readString(data, pos, end) : tableEntry(table, index).name;
                String value = readString(data, pos, end);
                fields.addElement(new NameValuePair(name, value));
                if (indexing) {
                    table.insertElementAt(new NameValuePair(name, value), 0);
                    evict(table, limit);
                }
            }
        }
        return fields;
    }

    /** Entry index of the static table followed by the decoding table. */
    public static NameValuePair tableEntry(Vector table, int index) {
        if (index >= 1 && index <= STATIC_TABLE.length) {
            return new NameValuePair(STATIC_TABLE[index - 1][0], STATIC_TABLE[index - 1][1]);
        }
        int dynamic = index - STATIC_TABLE.length - 1;
        if (index < 1 || dynamic >= table.size()) {
            throw new ProtocolException(9, "HPACK index out of range: " + index);
        }
        return (NameValuePair) table.get(dynamic);
    }

    /** Drops the oldest entries until the table fits in size octets. */
    public static void evict(Vector table, int size) {
        int total = 0;
        for (int i = 0; i < table.size(); i++) {
            total += entrySize((NameValuePair) table.get(i));
        }
        while (total > size && table.size() > 0) {
            total -= entrySize((NameValuePair) table.lastElement());
            table.removeElementAt(table.size() - 1);
        }
    }

    public static int entrySize(NameValuePair entry) {
        return entry.name.getBytes(StandardCharsets.UTF_8).length + entry.value.getBytes(StandardCharsets.UTF_8).length + 32;
    }

    /** Writes value with an N-bit prefix whose other bits are first. */
    public static void writeInteger(ByteArrayOutputStream out, int first, int prefixBits, int value) {
        int max = (1 << prefixBits) - 1;
        if (value < max) {
            out.write(first | value);
            return;
        }
        out.write(first | max);
        value -= max;
        while (value >= 0x80) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public static int readInteger(byte[] data, int[] pos, int end, int prefixBits) {
        int max = (1 << prefixBits) - 1;
        int value = data[pos[0]++] & max;
        if (value < max) {
            return value;
        }
        for (int shift = 0; ; shift += 7) {
            if (pos[0] >= end || shift > 28) {
                throw new ProtocolException(9, "bad HPACK integer");
            }
            int b = data[pos[0]++] & 0xFF;
            long sum = value + ((long) (b & 0x7F) << shift);
            if (sum > Integer.MAX_VALUE) {
                throw new ProtocolException(9, "bad HPACK integer");
            }
            value = (int) sum;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public static void writeString(ByteArrayOutputStream out, String text, boolean huffman) {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        if (huffman) {
            byte[] coded = huffmanEncode(raw);
            if (coded.length < raw.length) {
                writeInteger(out, 0x80, 7, coded.length);
                out.write(coded, 0, coded.length);
                return;
            }
        }
        writeInteger(out, 0x00, 7, raw.length);
        out.write(raw, 0, raw.length);
    }

    public static String readString(byte[] data, int[] pos, int end) {
        if (pos[0] >= end) {
            throw new ProtocolException(9, "HPACK string missing");
        }
        boolean coded = (data[pos[0]] & 0x80) != 0;
        int length = readInteger(data, pos, end, 7);
        if (length > end - pos[0]) {
            throw new ProtocolException(9, "HPACK string runs past the block");
        }
        int start = pos[0];
        pos[0] += length;
        byte[] bytes = coded ? huffmanDecode(data, start, length) : Base64Utils.sliceBytes(data, start, length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] huffmanEncode(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (int i = 0; i < raw.length; i++) {
            int symbol = raw[i] & 0xFF;
            bits = bits << HUFFMAN_LENGTHS[symbol] | HUFFMAN_CODES[symbol];
            count += HUFFMAN_LENGTHS[symbol];
            while (count >= 8) {
                count -= 8;
                out.write((int) (bits >>> count));
            }
        }
        if (count > 0) {
            // pad with the most significant bits of EOS (all ones)
            out.write((int) (bits << (8 - count)) | (0xFF >>> count));
        }
        return out.toByteArray();
    }

    public static byte[] huffmanDecode(byte[] data, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int code = 0;
        int bits = 0;
        for (int i = offset; i < offset + length; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                code = code << 1 | (data[i] >>> bit & 1);
                bits++;
                int rank = code - HUFFMAN_FIRST_CODE[bits];
                if (rank >= 0 && rank < HUFFMAN_COUNT[bits]) {
                    int symbol = HUFFMAN_SYMBOLS[HUFFMAN_FIRST_INDEX[bits] + rank];
                    if (symbol == 256) {
                        throw new ProtocolException(9, "EOS in a Huffman-coded string");
                    }
                    out.write(symbol);
                    code = 0;
                    bits = 0;
                } else if (bits >= 30) {
                    throw new ProtocolException(9, "bad Huffman code");
                }
            }
        }
        if (bits > 7 || code != (1 << bits) - 1) {
            throw new ProtocolException(9, "bad Huffman padding");
        }
        return out.toByteArray();
    }
}

/*
 * Decodes the content of a tag 6 element into a dotted identifier and encodes one through
 * BerStream.writeOid. parseArcs turns base-128 values into arcs, and finish joins them as unsigned
 * decimals into oid.
 */
package crypto2;

import app.StringDecoder;

public class ObjectIdentifier extends TlvElement {

    public String oid;

    public ObjectIdentifier() {
        tag = 6;
    }

    @Override
    public void encode(BerStream out) throws ProtocolException {
        out.writeOid(oid);
    }

    @Override
    public void finish() {
        int arcs[] = parseArcs();
        StringBuffer sb = new StringBuffer();

        for (int i = 0, n = arcs.length; i < n; i++) {
            // Masking with 2^32 - 1 as a long prints an arc with bit 31 set as positive.
            sb.append(arcs[i] & ((long) 1L << 32) - 1L); //Convert to unsigned
            if (i < n - 1) {
                sb.append('.');
            }
        }

        oid = sb.toString();
    }

    /**
     * The first encoded value holds the first two arcs as oid1*40+oid2.
     */
    public final int[] parseArcs() throws ProtocolException {
        // Slot 0 is kept for splitting the first value, so at most 254 encoded values fit.
        int arcs[] = new int[255];
        int arc = 1;
        if (contentLength == 0) {
            throw new ProtocolException(446, StringDecoder.decode(112, "\u0015# <&u22;6>22:p"));
        }
        int offset = 0;

        while (offset < contentLength) {
            int ch;
            int arcVal = 0;
            do {
                // Base-128 digits with bit 7 set mean more digits follow; a last byte with
                // bit 7 set is rejected rather than read past contentLength.
                if (offset >= contentLength) {
                    throw new ProtocolException(446, "Truncated object identifier");
                }
                ch = 255 & (int) content[offset++];

                // Any of the top seven bits set would be lost by the next shift by 7, so the value
                // is rejected first.
                if ((arcVal & 0xfe000000) != 0) {
                    throw new ProtocolException(446, StringDecoder.decode(-46, "\u0017!&:$w<<948408za16&,\"\"&=#-%(<o$>=s8:99?w"));
                }

                arcVal <<= 7;
                arcVal += ch & 0x7f;
            } while ((ch & 0x80) != 0);

            if (arc == arcs.length) {
                throw new ProtocolException(446, StringDecoder.decode(3, "Fvwiu(mohcigaw+2^umYurP^;j|rje!*110/'`hy+nhka0cwrw}ss6"));
            }
            arcs[arc++] = arcVal;
        }

        int[] ret = new int[arc];
        System.arraycopy(arcs, 0, ret, 0, arc);
        // Content 2A 86 48 gives values 42 and 840. 42 splits into 1 and 2, so the formatted
        // identifier is 1.2.840.
        arc = ret[1];
        ret[0] = arc / 40;
        ret[1] = arc % 40;

        return ret;
    }
}

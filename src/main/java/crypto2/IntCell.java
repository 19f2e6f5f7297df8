/*
 * Holds a signed integer element. encode writes value through BerStream, and finish rebuilds value
 * from at most four raw content bytes.
 */
package crypto2;

import app.StringDecoder;

public class IntCell extends TlvElement {
    public int value;

    public IntCell() {
        // 2 is the BER tag for INTEGER.
        this.tag = 2;
    }

    @Override
    public void encode(BerStream berStream) throws ProtocolException {
        berStream.writeIntegerValue(this.value, this.tag);
    }

    @Override
    public void finish() {
        // More than four content bytes cannot fit in an int, so they raise ProtocolException 446.
        if (this.contentLength <= 4) {
            int i;
            // Starts at -1 when the first byte's top bit is set, so negative values sign-extend.
            // content[0] is read even when contentLength is 0.
            if ((this.content[0] & 128) != 0) {
                i = -1;
            } else {
                i = 0;
            }
            this.value = i;
            for (int i2 = 0; i2 < this.contentLength; i2++) {
                String str = "0";
                int i3;
                int i4;
                if (Integer.parseInt("0") != 0) {
                    i3 = 12;
                    i4 = 1;
                } else {
                    i4 = this.value << 8;
                    i3 = 9;
                    str = "17";
                }
                byte[] bArr;
                String str2;
                int i5;
                if (i3 != 0) {
                    bArr = this.content;
                    str2 = "0";
                    i5 = i2;
                } else {
                    bArr = null;
                    i5 = 1;
                    str2 = str;
                }
                int i6;
                if (Integer.parseInt(str2) != 0) {
                    i6 = 1;
                } else {
                    i6 = bArr[i5] & 255;
                }
                // Shifts in one byte per pass. For content 0xFF 0x7F, value goes from -1 to (-1 <<
                // 8) | 0xFF = -1, then to (-1 << 8) | 0x7F = -129. Content 0x01 0x00 gives 256.
                this.value = i4 | i6;
            }
            return;
        }
        throw new ProtocolException(446, StringDecoder.decode("Awthz)nnobjf~v<", 4));
    }
}

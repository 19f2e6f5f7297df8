/*
 * Encodes and decodes a constructed element made of head, body and tail, always in that order.
 * encode writes the three children into a scratch BerStream and emits the result as one unit under
 * this element's tag. decodeContent reads the children from consecutive offsets, then passes the
 * final offset to readEndOfContents.
 */
package crypto2;

public class RecordNode extends TlvElement {
    public BlockHolder head = new BlockHolder();
    public SequenceElement body = new SequenceElement();
    public SequenceType tail = new SequenceType((Marker) null);

    public RecordNode() {
        // 48 is the BER tag for a constructed SEQUENCE.
        this.tag = 48;
    }

    @Override
    public void encode(BerStream berStream) throws ProtocolException {
        // Children go into this separate stream first, so their combined bytes exist before being
        // written to the caller's stream.
        BerStream berStream2 = new BerStream();
        String str = "0";
        IntCell intCell;
        BerStream berStream3;
        String str2;
        int i;
        if (Integer.parseInt("0") != 0) {
            intCell = null;
            berStream3 = null;
            str2 = str;
            i = 12;
        } else {
            intCell = this.head;
            i = 3;
            str2 = "6";
            berStream3 = berStream2;
        }
        int i2;
        String str3;
        RecordNode recordNode;
        if (i != 0) {
            intCell.encode(berStream3);
            i2 = 0;
            str3 = "0";
            recordNode = this;
        } else {
            i += 7;
            recordNode = null;
            i2 = i;
            str3 = str2;
        }
        if (Integer.parseInt(str3) != 0) {
            i2 += 15;
        } else {
            recordNode.body.encode(berStream3);
            i2 += 2;
            str3 = "6";
        }
        if (i2 != 0) {
            this.tail.encode(berStream3);
            str3 = "0";
        }
        if (Integer.parseInt(str3) == 0) {
            // Set after all three children are written and before berStream3.encode(), whose bytes
            // go to the caller's stream.
            berStream3.outerTag = this.tag;
        }
        berStream.writeEncoded(berStream3.encode());
    }

    @Override
    public int decodeContent(byte[] bArr, int i) {
        int i2;
        int i3;
        int i4;
        TlvElement asn1Type = this.head;
        if (Integer.parseInt("0") != 0) {
            i2 = 1;
        } else {
            // Each child starts at the offset returned by the previous one. If a child's complete
            // flag is false, decoding stops, and that child's offset is returned without reading
            // later children.
            i2 = asn1Type.decodeAt(bArr, i);
        }
        if (!this.head.complete) {
            return i2;
        }
        TlvElement asn1Type2 = this.body;
        if (Integer.parseInt("0") != 0) {
            i3 = 1;
        } else {
            i3 = asn1Type2.decodeAt(bArr, i2);
        }
        if (!this.body.complete) {
            return i3;
        }
        TlvElement asn1Type3 = this.tail;
        if (Integer.parseInt("0") != 0) {
            i4 = 1;
        } else {
            i4 = asn1Type3.decodeAt(bArr, i3);
        }
        if (!this.tail.complete) {
            return i4;
        }
        // The offset after tail goes to readEndOfContents, whose result is returned.
        return readEndOfContents(bArr, i4);
    }
}

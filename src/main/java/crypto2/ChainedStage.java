package crypto2;

/**
 * An explicitly tagged ASN.1 field ([n] EXPLICIT, e.g. tag 0xA0): its content is one element,
 * whose type the owner picks at decode time (processWith) or sets before encoding (next).
 */
public class ChainedStage extends TlvElement {
    /** The element inside the tag. */
    public TlvElement next = null;
    /** Whether the (OPTIONAL) field is present: written by encode of its owner, cleared when absent. */
    public boolean enabled = true;

    public ChainedStage(int tag) {
        this.tag = tag;
    }

    public void encode(BerStream out) throws ProtocolException {
        BerStream inner = new BerStream();
        if (this.next != null) {
            this.next.encode(inner);
        }

        inner.outerTag = this.tag;
        out.writeEncoded(inner.encode());
    }

    /**
     * Decodes this field at offset with element as the inner element. Decoding that goes on
     * after a partial read keeps the element given first.
     */
    public int processWith(byte[] buffer, int offset, TlvElement element) throws ProtocolException {
        if (this.next == null) {
            this.next = element;
        }

        return this.decodeAt(buffer, offset);
    }

    public int decodeContent(byte[] buffer, int offset) {
        if (this.next == null) {
            this.next = new Finisher();
        }

        offset = this.next.decodeAt(buffer, offset);
        if (!this.next.complete) {
            return offset;
        }

        return this.readEndOfContents(buffer, offset);
    }
}

package crypto2;

import java.util.Vector;

/**
 * Base of the ASN.1 SET OF / SEQUENCE OF elements: the content is a run of child elements,
 * each made by {@link #createChild()} and decoded in turn.
 */
public abstract class AbstractCompositeStage extends TlvElement {
    public Vector children = new Vector();
    /** Set by the owner of an OPTIONAL field when the field was found (or is to be written). */
    public boolean present = false;

    /** A new, empty element of the type this collection holds. */
    public abstract TlvElement createChild();

    public int childCount() {
        return this.children.size();
    }

    public TlvElement getChild(int index) {
        return (TlvElement) this.children.elementAt(index);
    }

    public int decodeContent(byte[] buffer, int offset) {
        int end = buffer.length;
        if (!this.indefinite) {
            end = offset + this.contentLength;
            if (end > buffer.length) {
                return offset;
            }
        }

        while (offset < end) {
            if (this.indefinite && offset + 1 < buffer.length && buffer[offset] == 0 && buffer[offset + 1] == 0) {
                break;
            }

            TlvElement child = this.createChild();
            int next = child.decodeAt(buffer, offset);
            if (!child.complete || next > end) {
                throw new ProtocolException(446, "truncated element in a constructed value");
            }

            this.children.addElement(child);
            offset = next;
        }

        return this.readEndOfContents(buffer, offset);
    }
}

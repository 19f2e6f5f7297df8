/*
 * Encodes and decodes a constructed element with tag 48 (0x30) whose content is a FirstPart
 * followed by a SecondPart. encode builds both parts in a scratch BerStream and wraps them under
 * the outer tag. decodeContent reads the parts in the same order and reads the end-of-contents
 * marker only after both are complete.
 */
package crypto2;

/**
 * Constructed element made of two nested parts that are encoded and
 * decoded one after the other.
 */
public class CompositeEncoder extends TlvElement {
    public FirstPart firstPart;
    public SecondPart secondPart;

    public CompositeEncoder() {
        tag = 48;
        firstPart = new FirstPart();
        secondPart = new SecondPart();
    }

    @Override
    public void encode(BerStream out) throws ProtocolException {
        BerStream temp;
        temp = new BerStream();
        firstPart.encode(temp);
        secondPart.encode(temp);
        temp.outerTag = tag;
        out.writeEncoded(temp.encode());
    }

    @Override
    public int decodeContent(byte[] input, int offset) {
        offset = firstPart.decodeAt(input, offset);
        if (!firstPart.complete) {
            // An incomplete first part returns at once, so secondPart never starts from a partial
            // position.
            return offset;
        }
        offset = secondPart.decodeAt(input, offset);
        if (!secondPart.complete) {
            return offset;
        }
        return readEndOfContents(input, offset);
    }

}

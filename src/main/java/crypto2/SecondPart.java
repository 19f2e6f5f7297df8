package crypto2;

/**
 * The second member of a {@link CompositeEncoder} sequence: one element of any tag,
 * kept whole (tag and content), so that it encodes back as it was read.
 */
public class SecondPart extends TlvElement {
    public SecondPart() {
        super();
        checkTag = false;
    }

    /** Keeps the tag that was read, so encode() writes it back. */
    @Override
    public void finish() {
        commitTag();
    }
}

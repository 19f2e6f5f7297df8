package crypto2;

/**
 * The first member of a {@link CompositeEncoder} sequence: one element of any tag,
 * kept whole (tag and content), so that it encodes back as it was read.
 */
public class FirstPart extends TlvElement {
    public FirstPart() {
        super();
        checkTag = false;
    }

    /** Keeps the tag that was read, so encode() writes it back. */
    @Override
    public void finish() {
        commitTag();
    }
}

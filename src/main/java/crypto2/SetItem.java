package crypto2;

/**
 * An attribute (PKCS#9, as in PKCS#12 bag attributes): SEQUENCE { identifier OBJECT IDENTIFIER,
 * value SET OF ANY }.
 */
public class SetItem extends TlvElement {

    public ObjectIdentifier identifier = new ObjectIdentifier();
    public SequenceNode value = new SequenceNode();

    public SetItem() {
        super();
        tag = 0x30; // SEQUENCE
    }

    @Override
    public void encode(BerStream dest) throws ProtocolException {
        BerStream buffer = new BerStream();
        identifier.encode(buffer);
        value.encode(buffer);
        buffer.outerTag = tag;
        dest.writeEncoded(buffer.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int offset) {
        offset = identifier.decodeAt(buffer, offset);
        if (!identifier.complete)
            return offset;
        offset = value.decodeAt(buffer, offset);
        if (!value.complete)
            return offset;
        return readEndOfContents(buffer, offset);
    }
}

/*
 * Encodes a constructed element under tag 49, the BER SET tag, from SetItem children only. Each
 * child is encoded in stored order into a scratch stream, which is then written to the destination
 * under that tag, and any other child type raises error 222.
 */
package crypto2;

public class SetNode extends AbstractCompositeStage {

    public SetNode() {
        tag = 49;
    }

    @Override
    public TlvElement createChild() {
        return new SetItem();
    }

    @Override
    public void encode(BerStream dest) throws ProtocolException {
        BerStream buffer = new BerStream();

        for(int i = 0; i < children.size(); ++i) {
            if (!(children.get(i) instanceof SetItem)) {
                throw new ProtocolException(222, app.StringDecoder.decodeIndexed(1665, ""));
            }

            SetItem child = (SetItem)children.get(i);
            child.encode(buffer);
        }

        buffer.outerTag = tag;
        dest.writeEncoded(buffer.encode());
    }
}

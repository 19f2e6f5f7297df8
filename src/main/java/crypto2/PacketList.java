package crypto2;

/**
 * PKCS#12 SafeContents: SEQUENCE OF SafeBag (PacketCodec).
 */
public class PacketList extends AbstractCompositeStage {

    public PacketList() {
        this.tag = 48;
    }

    @Override
    public void encode(BerStream out) throws ProtocolException {
        BerStream bags = new BerStream();
        for (int i = 0; i < this.children.size(); i++) {
            if (!(this.children.get(i) instanceof PacketCodec)) {
                throw new ProtocolException(222, "element is not a SafeBag");
            }
            ((PacketCodec) this.children.get(i)).encode(bags);
        }
        bags.outerTag = this.tag;
        out.writeEncoded(bags.encode());
    }

    @Override
    public TlvElement createChild() {
        return new PacketCodec();
    }
}

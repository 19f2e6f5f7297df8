package crypto2;

/**
 * SET OF AlgorithmIdentifier (the digestAlgorithms of a PKCS#7 SignedData).
 */
public class CompositeBlock extends AbstractCompositeStage {

    public CompositeBlock() {
        this.tag = 49;
    }

    @Override
    public void encode(BerStream out) throws ProtocolException {
        BerStream set = new BerStream();
        for (int i = 0; i < this.children.size(); i++) {
            if (!(this.children.get(i) instanceof ChainedCoder)) {
                throw new ProtocolException(222, "element is not an AlgorithmIdentifier");
            }
            ((ChainedCoder) this.children.get(i)).encode(set);
        }
        set.outerTag = this.tag;
        out.writeEncoded(set.encode());
    }

    @Override
    public TlvElement createChild() {
        return new ChainedCoder();
    }
}

/*
 * Encodes a constructed element under tag 48, the BER SEQUENCE tag. Each BodyEncoder child is
 * encoded in order into a temporary stream, and that stream is then written into the destination
 * wrapped under the tag.
 */
package crypto2;

public class SequenceNode2 extends AbstractCompositeStage {

    public SequenceNode2() {
        this.tag = 48;
    }

    @Override
    public TlvElement createChild() {
        return new BodyEncoder();
    }

    @Override
    public void encode(BerStream dest) throws ProtocolException {
        BerStream seqBuf = new BerStream();

        for(int i = 0; i < this.children.size(); ++i) {
            // A child of any other type aborts the whole encoding with error 222.
            if (!(this.children.get(i) instanceof BodyEncoder)) {
                throw new ProtocolException(222, app.StringDecoder.decodeIndexed(65, ""));
            }

            ((BodyEncoder)this.children.get(i)).encode(seqBuf);
        }

        seqBuf.outerTag = this.tag;
        dest.writeEncoded(seqBuf.encode());
    }
}

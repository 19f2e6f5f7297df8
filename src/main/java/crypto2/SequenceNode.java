package crypto2;

import app.StringDecoder;

public class SequenceNode extends AbstractCompositeStage {
    public SequenceNode() {
        this.tag = 49;
    }

    @Override
    public void encode(BerStream berStream) throws ProtocolException {
        BerStream berStream2 = new BerStream();
        int i = 0;
        while (i < this.children.size()) {
            if (this.children.get(i) instanceof Finisher) {
                (Integer.parseInt("0") != 0 ? null : (Finisher) this.children.get(i)).encode(berStream2);
                i++;
            } else {
                throw new ProtocolException(222, StringDecoder.decode("Vzt`&qiecomyg`~1wafzd7qw:HyiQy\u0001561-'33-\u001f+'9(=a", 34));
            }
        }
        berStream2.outerTag = this.tag;
        berStream.writeEncoded(berStream2.encode());
    }

    @Override
    public int decodeContent(byte[] bArr, int i) {
        this.content = Base64Utils.sliceBytes(bArr, i, this.contentLength);
        return super.decodeContent(bArr, i);
    }

    @Override
    public TlvElement createChild() {
        return new Finisher();
    }
}

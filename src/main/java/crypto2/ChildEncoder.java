package crypto2;

/**
 * An X.500 distinguished name (RDNSequence) gathered from DER: add appends the relative
 * distinguished names of an encoded Name; encoded holds the DER of the whole name.
 */
public class ChildEncoder {
    public byte[] encoded = Defaults.EMPTY;

    public void add(byte[] der) throws ProtocolException {
        if (this.encoded.length == 0) {
            this.encoded = Base64Utils.copyBytes(der);
            return;
        }
        BerStream out = new BerStream();
        out.writeRaw(contentOf(this.encoded));
        out.writeRaw(contentOf(der));
        out.outerTag = 0x30;
        this.encoded = out.encode().bytes;
    }

    static byte[] contentOf(byte[] der) throws ProtocolException {
        TlvElement name = new TlvElement();
        name.checkTag = false;
        name.decode(der);
        return name.content;
    }
}

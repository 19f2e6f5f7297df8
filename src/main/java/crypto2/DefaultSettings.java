package crypto2;

public class DefaultSettings extends ChainedCoder {

    public EmptyTaggedType nested;

    public DefaultSettings() {
        EmptyTaggedType created = new EmptyTaggedType();
        this.nested = created;
        this.header.label = StringCipher.instance.decode("", 2703);
        ChainedCoder inner = this.nested;
        this.activeCoder = inner;
        inner.activeCoder.enabled = false;
        this.nested.header.label = StringCipher.instance.decode("", 110 - 159);
    }
}

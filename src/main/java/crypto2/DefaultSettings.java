/*
 * Builds a two-level coder chain: this object gets one decoded header oid and delegates to a new
 * EmptyTaggedType, whose own activeCoder is cleared and which gets another oid.
 */
package crypto2;

import app.StringDecoder;

public class DefaultSettings extends ChainedCoder {

    public EmptyTaggedType nested;

    public DefaultSettings() {
        EmptyTaggedType created = new EmptyTaggedType();
        this.nested = created;
        this.header.oid = StringDecoder.decode("", 2703);
        ChainedCoder inner = this.nested;
        this.activeCoder = inner;
        inner.activeCoder = null;
        this.nested.header.oid = StringDecoder.decode("", 110 - 159);
    }
}

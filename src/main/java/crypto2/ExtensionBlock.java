/*
 * Encodes an extension as one DER sequence holding a flag, a label OID, wrapped key data and
 * optional extra data, then appends it to the parent stream.
 */
package crypto2;

public class ExtensionBlock extends TlvElement
{
    public byte[] extraData;
    public String label;
    public byte[] keyData;

    public ExtensionBlock()
    {
        this.tag = 0x30;
    }

    @Override
    public void encode(BerStream root) throws ProtocolException
    {
        BerStream der = new BerStream();
        // Extra data is written, and the flag set to 1, only when it is non-null and non-empty.
        boolean excludeData = extraData != null && extraData.length > 0;
        int hasKeys = excludeData ? 0x1 : 0x0;
        der.beginSequence();
        der.writeInteger(hasKeys);
        der.beginSequence();
        der.writeOidText(label);
        der.finishConstructed();
        der.beginConstructed(0x4);
        der.writeTagged(keyData, 0x4);
        der.endConstructed();
        if (excludeData)
        {
            der.writeTagged(extraData, 0x80 | 0x1);
        }
        der.finishConstructed();
        root.writeEncoded(der.encode());
    }
}

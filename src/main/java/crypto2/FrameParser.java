/*
 * Parses a DER structure whose first child is a signed body, read child by child with an index
 * that skips optional elements by tag. It keeps the body bytes, an algorithm OID, a formatted
 * name, a normalized string, and paired lists of OID bytes and normalized values, then takes a bit
 * string from the outer third child.
 */
package crypto2;

import java.util.Vector;

public class FrameParser
{
    public String name;
    public String path;
    public String query;
    public Vector strings = new Vector<>();
    public Vector blocks = new Vector<>();
    public byte[] header;
    public byte[] body;

    public void parse(byte[] bytes) throws FormatException
    {
        BerStream root = new BerStream(bytes);
        root.parseAll();

        BerStream body = root.getChild(0);
        this.header = body.bytes;
        // Position of the next child of body; optional elements advance it only when present
        int index = 0;
        // Tag 2 (INTEGER) marks an optional version; it is read and its value dropped.
        if (body.getChild(index).tag == 2)
        {
            BerStream version = body.getChild(index++);
            version.skipElements(0);
            version.readInteger();
        }

        CipherSpecBase spec = new CipherSpecBase();
        spec.decodeAt(body.getChild(index++).bytes, 0);
        ObjectIdentifier signatureAlgorithmOid = spec.header;
        this.name = signatureAlgorithmOid.oid;
        ChildEncoder encoder = new ChildEncoder();
        encoder.add(body.getChild(index++).bytes);

        String out = CertificateUtils.format(encoder);
        this.path = CertificateUtils.normalizeEntries(out);
        CodeString queryCode = new CodeString();
        queryCode.decode(body.getChild(index++).bytes);
        this.query = queryCode.normalize();
        // Checking childCount first avoids asking for a child past the end; a tag 23 (UTCTime)
        // element is decoded but not stored.
        if (index < body.childCount() && body.getChild(index).tag == 23)
        {
            CodeString fragmentCode = new CodeString();
            fragmentCode.decode(body.getChild(index++).bytes);
            fragmentCode.normalize();
        }
        if (index < body.childCount() && body.getChild(index).tag == 48)
        {
            BerStream seq = body.getChild(index++);
            for (int i = 0; i < seq.childCount(); i++)
            {
                BerStream item = seq.getChild(i);
                BerStream oidSeq = item.getChild(0);
                byte[] oidBytes = oidSeq.readBytesAt(0);
                this.blocks.add(oidBytes);
                // The item's second child becomes a normalized string; its index in strings
                // matches its OID bytes' index in blocks.
                CodeString normalizedCode = new CodeString(Base64Utils.newStringDefault(item.getChild(1).readBytesAt(0)));
                String norm = normalizedCode.normalize();
                this.strings.add(norm);
                if (item.childCount() > 2)
                {
                    item.getChild(2).readBytesAt(0);
                }
            }
        }
        if (index < body.childCount() && body.getChild(index).tag == 160)
        {
            body.getChild(index).readBytesAt(0);
        }
        root.getChild(1).readBytesAt(0);
        this.body = root.getChild(2).readBitString();
    }

}

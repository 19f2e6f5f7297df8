/*
 * Encodes and decodes one sequence element by delegating each part to its own sub-element object.
 * On the optional parts, definiteLength doubles as a presence flag: decodeContent sets it from the
 * tag byte it finds, and encode writes a part only when the flag is true. Decoding can resume: it
 * returns the current index whenever a sub-element reports incomplete. The tag*Seen flags make
 * each optional field's presence check run only once across calls.
 */
package crypto2;

/**
 * a sequence (tag 0x30) of an optional [0] element, six fixed elements
 * and the optional elements tagged 0xA1, 0xA2 and 0xA3.
 */
public class HandshakeMessage extends TlvElement {
    public ChainedStage versionTag;
    public BinaryBlock signerTag;
    public ChainedCoder ciphersTag;
    public RawBytesBlock keyTag;
    public TwoFieldSequence digestTag;
    public RawBytesBlock extensionsTag;
    public PacketDecoder nonceTag;
    public Finisher tag0Field;
    public Finisher tag1Field;
    public Finisher tag2Field;
    /**
     * Record whether the tag byte for tag0Field, tag1Field or tag2Field has already been checked,
     * so a resumed decode does not check it again.
     */
    public boolean tag0Seen, tag1Seen, tag2Seen;

    public HandshakeMessage(){
        super();
        versionTag = new ChainedStage(0xA0);
        signerTag = new BinaryBlock();
        ciphersTag = new ChainedCoder();
        keyTag = new RawBytesBlock();
        digestTag = new TwoFieldSequence();
        extensionsTag = new RawBytesBlock();
        nonceTag = new PacketDecoder();
        tag0Field = new Finisher();
        tag1Field = new Finisher();
        tag2Field = new Finisher();
        tag0Field.tag = 0xA1;
        tag1Field.tag = 0xA2;
        tag2Field.tag = 0xA3;
        // The three optional fields start absent and are encoded only after decoding finds their
        // tag or a caller sets definiteLength.
        tag0Field.definiteLength = false;
        tag1Field.definiteLength = false;
        tag2Field.definiteLength = false;
        tag = 0x30;
        versionTag.next = new BlockHolder();
    }

    @Override
    public void encode(BerStream b) throws ProtocolException {
        BerStream b2 = new BerStream();
        // Sub-elements are written to a separate stream in the same order that decodeContent reads
        // them, and the finished sequence reaches b only at the end.
        if(versionTag.definiteLength) {
            versionTag.encode(b2);
        }
        signerTag.encode(b2);
        ciphersTag.encode(b2);
        keyTag.encode(b2);
        digestTag.encode(b2);
        extensionsTag.encode(b2);
        nonceTag.encode(b2);
        b2.outerTag = tag;
        if(tag0Field.definiteLength) {
            // The tag is reset before writing, so a changed tag value on the field cannot alter
            // the output.
            tag0Field.tag = 0xA1;
            b2.writeTagged(tag0Field.content, tag0Field.tag);
        }
        if(tag1Field.definiteLength) {
            tag1Field.tag = 0xA2;
            b2.writeTagged(tag1Field.content, tag1Field.tag);
        }
        if(tag2Field.definiteLength) {
            tag2Field.tag = 0xA3;
            b2.writeTagged(tag2Field.content, tag2Field.tag);
        }
        b.writeEncoded(b2.encode());
    }

    @Override
    public int decodeContent(byte[] aCiphertext, int index) {
        if(index >= aCiphertext.length) {
            return index;
        }
        int j = index;
        // If no A0 byte is found here and the element has not completed earlier, it is marked
        // absent so that encode leaves it out.
        if((aCiphertext[j] & 0xFF) == 0xA0) {
            j = versionTag.decodeAt(aCiphertext, j);
        } else if(!versionTag.complete) {
            versionTag.definiteLength = false;
        }
        j = signerTag.decodeAt(aCiphertext, j);
        if(!signerTag.complete) {
            return j;
        }
        j = ciphersTag.decodeAt(aCiphertext, j);
        if(!ciphersTag.complete) {
            return j;
        }
        j = keyTag.decodeAt(aCiphertext, j);
        if(!keyTag.complete) {
            return j;
        }
        j = digestTag.decodeAt(aCiphertext, j);
        if(!digestTag.complete) {
            return j;
        }
        j = extensionsTag.decodeAt(aCiphertext, j);
        if(!extensionsTag.complete) {
            return j;
        }
        j = nonceTag.decodeAt(aCiphertext, j);
        if(!nonceTag.complete) {
            return j;
        }
        if(!tag0Seen) {
            // If the data ends before the tag byte can be checked, the flag stays unset and the
            // check is repeated on the next call.
            if(j >= aCiphertext.length) {
                return j;
            }
            if((aCiphertext[j] & 0xFF) == 0xA1) {
                tag0Field.definiteLength = true;
            }
            tag0Seen = true;
        }
        if(tag0Field.definiteLength) {
            j = tag0Field.decodeAt(aCiphertext, j);
        }
        if(!tag1Seen) {
            if(j >= aCiphertext.length) {
                return j;
            }
            if((aCiphertext[j] & 0xFF) == 0xA2) {
                tag1Field.definiteLength = true;
            }
            tag1Seen = true;
        }
        if(tag1Field.definiteLength) {
            j = tag1Field.decodeAt(aCiphertext, j);
        }
        if(!tag2Seen) {
            if(j >= aCiphertext.length) {
                return j;
            }
            if((aCiphertext[j] & 0xFF) == 0xA3) {
                tag2Field.definiteLength = true;
            }
            tag2Seen = true;
        }
        if(tag2Field.definiteLength) {
            j = tag2Field.decodeAt(aCiphertext, j);
        }
        return readEndOfContents(aCiphertext, j);
    }

}

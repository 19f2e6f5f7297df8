/*
 * Decodes and re-encodes an element that takes one of two forms, chosen by its first tag byte: a
 * CachedThreeFieldSequence or a CompositeEncoder2. decodeAt can be called repeatedly as bytes
 * arrive. The first call that sees a byte creates the matching child, and later calls are
 * forwarded to that child. Each forwarded call copies the child's header length, content length
 * and completion onto this element. The consumed input is collected in buffer so that toBytes can
 * return it unchanged once decoding has finished.
 */
package crypto2;

import app.StringDecoder;

public class CertHolder2 extends TlvElement {
    /**
     * decodeAt sets only one of zeroNode and oneNode; encode prefers zeroNode when both are
     * present.
     */
    public CachedThreeFieldSequence zeroNode = null;
    public CompositeEncoder2 oneNode = null;
    /**
     * Collects the raw input consumed by decodeAt, which toBytes returns in place of a fresh
     * encoding.
     */
    public ByteBuilder buffer = new ByteBuilder(0);
    /**
     * Set once the first tag byte has chosen the child form, so later calls skip the tag test and
     * resume the same child.
     */
    public boolean started = false;

    public CertHolder2() {
    }

    @Override
    public void encode(BerStream writer)
            throws ProtocolException {
        // Neither child exists until decodeAt has seen a tag byte or a caller has assigned one, so
        // there is nothing to write.
        if (zeroNode == null && oneNode == null) {
            throw new ProtocolException(226,
                    StringDecoder.decode(1215,
                            ""));
        }
        CachedThreeFieldSequence zero;
        if ((zero = zeroNode) != null) {
            zero.encode(writer);
        } else {
            CompositeEncoder2 one;
            if ((one = oneNode) != null) {
                one.encode(writer);
            }
        }
    }

    @Override
    public int decodeAt(byte[] data, int offset) {
        // A finished element consumes nothing more, so the offset comes back unchanged.
        if (complete) {
            return offset;
        }
        TlvElement zero;
        // A child that has already finished is dropped; started stays true, so no new child is
        // made and the call falls through to return offset.
        if ((zero = zeroNode) != null && zero.complete) {
            zeroNode = null;
        }
        TlvElement one;
        if ((one = oneNode) != null && one.complete) {
            oneNode = null;
        }
        if (!started) {
            // With no byte at offset the form cannot be chosen yet; started stays false and the
            // next call retries from the same point.
            if (offset >= data.length) {
                buffer.append(data, offset, offset);
                return offset;
            }
            // the first tag byte selects which element form follows
            if ((data[offset] & 0xFF) == 160) {
                oneNode = new CompositeEncoder2();
                started = true;
            } else {
                // Any first byte other than 0xA0 (160) or 0x30 (48) is rejected with error 222.
                if ((data[offset] & 0xFF) != 48) {
                    throw new ProtocolException(222,
                            StringDecoder.decodeString("",
                                    176));
                }
                zeroNode = new CachedThreeFieldSequence();
                started = true;
            }
        }
        TlvElement node;
        int cursor;
        // Integer.parseInt("0") is zero, so every test below takes the delegating branch: the
        // child decodes from offset, its returned position becomes cursor, and its headerLength,
        // contentLength and complete are copied onto this element.
        if ((node = oneNode) != null) {
            String marker = "0";
            int phase;
            int end;
            if (Integer.parseInt("0") != 0) {
                phase = 6;
                end = 1;
            } else {
                end = node.decodeAt(data, offset);
                phase = 2;
                marker = "0";
            }
            TlvElement target;
            CertHolder2 self;
            if (phase != 0) {
                phase = 0;
                marker = "0";
                cursor = end;
                target = this;
                self = this;
            } else {
                phase += 11;
                target = null;
                self = null;
                cursor = 1;
            }
            if (Integer.parseInt(marker) != 0) {
                phase += 14;
            } else {
                target.headerLength = self.oneNode.headerLength;
                phase += 15;
                marker = "0";
            }
            TlvElement dest;
            TlvElement source;
            if (phase != 0) {
                TlvElement current = oneNode;
                marker = "0";
                dest = this;
                source = current;
            } else {
                dest = null;
                source = null;
            }
            if (Integer.parseInt(marker) == 0) {
                dest.contentLength = source.contentLength;
                dest = this;
            }
            dest.complete = this.oneNode.complete;
        } else {
            TlvElement zeroElement;
            // Same delegation as the oneNode branch, applied to the CachedThreeFieldSequence
            // child.
            if ((zeroElement = zeroNode) != null) {
                String marker = "0";
                int phase;
                int end;
                if (Integer.parseInt("0") != 0) {
                    phase = 7;
                    end = 1;
                } else {
                    end = zeroElement.decodeAt(data, offset);
                    phase = 15;
                    marker = "0";
                }
                TlvElement target;
                CertHolder2 self;
                if (phase != 0) {
                    phase = 0;
                    marker = "0";
                    cursor = end;
                    target = this;
                    self = this;
                } else {
                    phase += 13;
                    target = null;
                    self = null;
                    cursor = 1;
                }
                if (Integer.parseInt(marker) != 0) {
                    phase += 6;
                } else {
                    target.headerLength = self.zeroNode.headerLength;
                    phase += 10;
                    marker = "0";
                }
                TlvElement dest;
                TlvElement source;
                if (phase != 0) {
                    TlvElement current = zeroNode;
                    marker = "0";
                    dest = this;
                    source = current;
                } else {
                    dest = null;
                    source = null;
                }
                if (Integer.parseInt(marker) == 0) {
                    dest.contentLength = source.contentLength;
                    dest = this;
                }
                dest.complete = zeroNode.complete;
            } else {
                // With no live child nothing is consumed.
                cursor = offset;
            }
        }
        // buffer is given the span from offset to the new cursor, building up the bytes read
        // across calls.
        buffer.append(data, offset, cursor);
        return cursor;
    }

    @Override
    public byte[] toBytes() {
        // Once decoding has finished and bytes were captured, the original input is returned
        // rather than re-encoded; otherwise TlvElement's own toBytes is used.
        if (complete) {
            if (buffer.count > 0) {
                return buffer.toByteArray();
            }
        }
        return super.toBytes();
    }
}

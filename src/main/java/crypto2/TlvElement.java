/*
 * Decodes and encodes one BER tag-length-value element incrementally. decodeAt can be called
 * repeatedly as bytes arrive; it returns the offset reached, while headerRead and complete record
 * progress. readHeader parses the tag and the definite or indefinite length, decodeContent copies
 * the content once all of it is present, and finish runs after content decoding completes.
 * Encoding writes content under tag, which defaults to 5, the BER NULL tag, and commitTag can
 * adopt the tag seen on input.
 */
package crypto2;

public class TlvElement {
    public int tag;
    public boolean checkTag;
    public int headerLength;
    public int rawTag;
    public boolean definiteLength;
    public int contentLength;
    public boolean indefinite;
    public boolean headerRead;
    public byte[] content;
    public boolean complete;

    public TlvElement() {
        this.tag = 5;
        this.content = new byte[0];
        this.checkTag = true;
        this.definiteLength = true;
        this.headerLength = 0;
        this.rawTag = 0;
        this.contentLength = 0;
        this.indefinite = false;
        this.headerRead = false;
        this.complete = false;
    }

    /**
     * Hook with an empty body here. decodeAt calls it only after decodeContent completes the
     * element, never for zero-length or end-of-contents elements.
     */
    public void finish() {
    }

    public void encode(BerStream dest) throws ProtocolException {
        dest.writeTagged(this.content, this.tag);
    }

    /**
     * Needs the whole element in one array; bytes still missing leave complete false and raise
     * error 447.
     */
    public void decode(byte[] elem) throws ProtocolException {
        this.decodeAt(elem, 0);
        if (!this.complete) {
            throw new ProtocolException(447, app.StringDecoder.decodeIndexed(-35, ""));
        }
    }

    /**
     * Once complete, further calls consume nothing. While the header lacks bytes, the offset comes
     * back unchanged so the caller can retry with more data.
     */
    public int decodeAt(byte[] buffer, int offset) throws ProtocolException {
        if (this.complete) {
            return offset;
        } else if (!this.headerRead) {
            offset = this.readHeader(buffer, offset);
            if (!this.headerRead) {
                return offset;
            } else if (this.indefinite || this.contentLength != 0) {
                // the constructed bit (0x20) is ignored when comparing tags
                if (this.checkTag && (this.rawTag & ~0x20) != (this.tag & ~0x20)) {
                    throw new ProtocolException(222, app.StringDecoder.decodeIndexed(697, "") + this.tag
                            + app.StringDecoder.decodeIndexed(123, "") + this.rawTag);
                } else {
                    offset = this.decodeContent(buffer, offset);
                    if (this.complete) {
                        this.finish();
                    }

                    return offset;
                }
            } else {
                // Definite length zero completes the element with empty content, with no tag check
                // and no finish call.
                this.complete = true;
                return offset;
            }
        } else {
            offset = this.decodeContent(buffer, offset);
            if (this.complete) {
                this.finish();
            }

            return offset;
        }
    }

    /**
     * Needs at least the tag byte and the first length byte. In short form the length byte is the
     * length, so 0x05 gives 5. In long form, 0x82 0x01 0x00 reads two more bytes for length 256
     * and headerLength 4; at most four length bytes are accepted.
     */
    public int readHeader(byte[] buffer, int offset) {
        if (buffer.length - offset < 2) {
            return offset;
        } else {
            this.rawTag = buffer[offset++] & 255;
            // Tag numbers in the multi-byte form, with the low five bits all set, are rejected.
            if ((this.rawTag & 31) == 31) {
                throw new ProtocolException(305, app.StringDecoder.decode("", 8));
            } else {
                int next = offset + 1;
                int lengthByte = this.readByte(buffer, offset);
                int headerBytes = 2;
                // a zero tag and zero length mark end-of-contents
                this.complete = (this.rawTag & ~0x20) == 0 && (lengthByte & ~0x20) == 0;
                if (this.complete) {
                    return next;
                }

                if ((lengthByte & 128) <= 0) {
                    this.contentLength = lengthByte;
                } else {
                    byte lenLen = (byte)(lengthByte & ~0x80);
                    this.indefinite = lenLen == 0;
                    // An indefinite length leaves contentLength and headerLength untouched; the
                    // content ends at a two-zero-byte marker instead.
                    if (this.indefinite) {
                        this.headerRead = true;
                        return next;
                    }

                    if (lenLen > 4) {
                        throw new ProtocolException(446, app.StringDecoder.decode("", 1071));
                    }

                    this.contentLength = 0;
                    // The length bytes are not all present yet. next - 2 is the tag byte's
                    // position, so the header is read again from its start next time.
                    if (next + lenLen > buffer.length) {
                        return next - 2;
                    }

                    // Big-endian accumulation. Four bytes with the top bit set turn the int
                    // negative, which the check below rejects.
                    for(int lenByte = 0; lenByte < lenLen; ++lenByte) {
                        this.contentLength = this.contentLength << 8 | this.readByte(buffer, next++);
                        ++headerBytes;
                    }

                    // a length that no array holds after this header
                    if (this.contentLength < 0 || this.contentLength > Integer.MAX_VALUE - next) {
                        throw new ProtocolException(446, app.StringDecoder.decode("", 1071));
                    }
                }

                this.headerRead = true;
                this.headerLength = headerBytes;
                return next;
            }
        }
    }

    public int readByte(byte[] buffer, int offset) {
        return buffer[offset] & 255;
    }

    /**
     * For indefinite elements it expects the two zero bytes of end-of-contents. With fewer than
     * two bytes left it returns offset without setting complete. Definite elements are just marked
     * complete.
     */
    public int readEndOfContents(byte[] buffer, int offset) {
        if (this.indefinite) {
            int next = offset + 1;
            if (next >= buffer.length) {
                return offset;
            }

            if ((buffer[offset] & 255) != 0 || this.readByte(buffer, next) != 0) {
                throw new ProtocolException(446, app.StringDecoder.decodeIndexed(6, ""));
            }

            offset += 2;
        }

        this.complete = true;
        return offset;
    }

    /**
     * Makes the tag read from input this element's tag, so a later encode writes the decoded tag.
     */
    public void commitTag() {
        this.tag = this.rawTag;
    }

    /**
     * Encodes into a fresh stream and keeps only the byte array of the result; toElement returns
     * the whole ByteCursor.
     */
    public byte[] toBytes() {
        BerStream buffer = new BerStream();
        this.encode(buffer);
        ByteCursor element = buffer.encode();
        return element.bytes;
    }

    public ByteCursor toElement() throws ProtocolException {
        BerStream buffer = new BerStream();
        this.encode(buffer);
        return buffer.encode();
    }

    /**
     * The base form rejects indefinite content with error 702. For a definite length it waits
     * until all contentLength bytes are in the buffer, copies them into content and completes;
     * otherwise it returns the offset unchanged.
     */
    public int decodeContent(byte[] buffer, int offset) {
        if (this.indefinite) {
            throw new ProtocolException(702, app.StringDecoder.decodeIndexed(49, ""));
        } else {
            if (this.headerRead) {
                if (offset + this.contentLength <= buffer.length) {
                    byte[] unboxed = Base64Utils.sliceBytes(buffer, offset, this.contentLength);
                    this.content = unboxed;
                    offset += this.contentLength;
                    this.complete = true;
                    return this.readEndOfContents(buffer, offset);
                }
            }

            return offset;
        }
    }
}

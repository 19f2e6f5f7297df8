package crypto2;

import app.StringDecoder;

public class FrameDecoder
    extends TlvElement
{
    public BlockHolder header;
    public TwoStageBlockDecoder leftChannel;
    public Cipher128Engine rightChannel;
    public EmptyTaggedType scaleFactors;
    public SequenceNode extension;
    public ChainedCoder tail;
    public NullBlockCodec ancillary;
    public Finisher crc;
    public boolean headerChecked;
    public boolean crcChecked;

    public FrameDecoder() {
        this.header = new BlockHolder();
        this.leftChannel = new TwoStageBlockDecoder();
        this.rightChannel = new Cipher128Engine();
        this.scaleFactors = new EmptyTaggedType();
        this.extension = new SequenceNode();
        this.tail = new EmptyTaggedType();
        this.ancillary = new NullBlockCodec();
        this.crc = new Finisher();
        this.headerChecked = false;
        this.crcChecked = false;
        this.tag = 48;
        this.extension.definiteLength = false;
        this.crc.definiteLength = false;
        this.extension.tag = 160;
        this.crc.tag = 161;
    }

    @Override
    public void encode(BerStream stream) throws ProtocolException {
        BerStream sequenceStream = new BerStream();
        this.header.encode(sequenceStream);
        if (this.header.value == 1) {
            this.leftChannel.encode(sequenceStream);
        }
        else if (this.header.value == 3) {
            this.rightChannel.tag = 128;
            this.rightChannel.encode(sequenceStream);
        }

        this.scaleFactors.encode(sequenceStream);
        if (this.extension.definiteLength) {
            this.extension.tag = 160;
            this.extension.encode(sequenceStream);
        }

        this.tail.encode(sequenceStream);
        this.ancillary.encode(sequenceStream);
        if (this.crc.definiteLength) {
            this.crc.tag = 161;
            this.crc.encode(sequenceStream);
        }

        sequenceStream.outerTag = this.tag;
        stream.writeEncoded(sequenceStream.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int offset) {
        int cursor = this.header.decodeAt(buffer, offset);
        if (!this.header.complete) return cursor;
        if (this.header.value == 1) {
            cursor = this.leftChannel.decodeAt(buffer, cursor);
            if (!this.leftChannel.complete) return cursor;
        }
        else if (this.header.value == 3) {
            cursor = this.rightChannel.decodeAt(buffer, cursor);
            if (!this.rightChannel.complete) return cursor;
        }
        else throw new ProtocolException(446, StringDecoder.decode("88,y).,-1-tdf#r`ttafd+bxcmuc", -10));
        cursor = this.scaleFactors.decodeAt(buffer, cursor);
        if (!this.scaleFactors.complete) return cursor;
        if (!this.headerChecked) {
            if (cursor >= buffer.length) return cursor;

            if ((buffer[cursor] & 0xFF) == 0xA0) { this.extension.definiteLength = true; }
            else { this.extension.definiteLength = false; }
            this.headerChecked = true;
        }

        if (this.extension.definiteLength) { cursor = this.extension.decodeAt(buffer, cursor); }

        cursor = this.tail.decodeAt(buffer, cursor);
        if (!this.tail.complete) return cursor;

        cursor = this.ancillary.decodeAt(buffer, cursor);
        if (!this.ancillary.complete) return cursor;

        if (cursor < buffer.length) {
            if (!this.crcChecked) {
                if ((buffer[cursor] & 0xFF & 0xA0) == 0xA0) { this.crc.definiteLength = true; }
                else { this.crc.definiteLength = false; }
                this.crcChecked = true;
            }
            if (this.crc.definiteLength) { cursor = this.crc.decodeAt(buffer, cursor); }
        }
        return readEndOfContents(buffer, cursor);
    }
}

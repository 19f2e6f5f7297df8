package crypto2;

import app.StringDecoder;

/**
 * Packaged message
 */
public class PacketCodec extends TlvElement
{
    /**
     * Constructor
     */
    public PacketCodec()
    {
        this.tag = 48;
    }

    /**
     * Write primitive contents to output stream
     * @param  out  Target stream
     */
    public void encode(final BerStream out)
        throws ProtocolException
    {
        BerStream tempStream = new BerStream();
        this.headerParser.encode(tempStream);
        this.bodyParser.encode(tempStream);
        if (this.trailerParser.present == true)
        {
            this.trailerParser.tag = 49;
            this.trailerParser.encode(tempStream);
        }
        tempStream.outerTag = this.tag;

        out.writeEncoded(tempStream.encode());
    }

    public int decodeContent(byte[] in, int initOffset)
    {
        int offset = this.headerParser.decodeAt(in, initOffset);
        if (!(this.headerParser).complete)
            return (offset);
        if (this.headerParser.oid.equals(StringDecoder.decode(",0-nyvsjtwt}}se}c\u007f}~`b}e{d", 61))) //$NON-NLS-1$
        {
            offset = this.bodyParser.processWith(in, offset, new ChoiceCodec());
            if (!(this.bodyParser).complete)
                return (offset);
        }
        else if (this.headerParser.oid.equals(StringDecoder.decode("xdybuz\u007f~`c`aaoyiwkirlnq1/1", 105))) //$NON-NLS-1$
        {
            offset = this.bodyParser.processWith(in, offset, new GcmEngine());
            if (!(this.bodyParser).complete)
                return (offset);
        }
        else if (this.headerParser.oid.equals(StringDecoder.decode("\u007fab\u007fjgd{gfklnbrlpnrossjthv", 78))) //$NON-NLS-1$
        {
            offset = this.bodyParser.processWith(in, offset, new DefaultBlockMode());
            if (!(this.bodyParser).complete)
                return (offset);
        }
        else
        {
            throw new ProtocolException(224, StringDecoder.decode("\u000f5.8=0gokyaa&Dgg~nby#[iaw3{w|r{m:rxxpkigkfv%", 122) + //$NON-NLS-1$
                this.headerParser.oid);
        }

        if (offset < in.length)
        {
            if (!headerRead2)
            {
                if ((in[offset] & 255) == 49)
                {
                    this.trailerParser.present = true;
                    headerRead2 = true;
                }
                else
                {
                    this.trailerParser.present = false;
                    headerRead2 = true;
                }
            }

            if (this.trailerParser.present)
            {
                offset = this.trailerParser.decodeAt(in, offset);
            }
        }

        return (readEndOfContents(in, offset));
    }

    /**
     *  Message header
     */
    public NullEncoder headerParser = new NullEncoder();

    /**
     *  Encoded content
     */
    public ChainedStage bodyParser = new ChainedStage(160);

    /**
     *  Trailer data
     */
    public SetNode trailerParser = new SetNode();

    /**
     *  Whether the trailer presence has been checked
     */
    public boolean headerRead2 = false;

}

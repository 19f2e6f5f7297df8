/*
 * Encodes and decodes three integer cells as one constructed element with tag 0x30. encode writes
 * the cells in order into an inner stream and then emits it under the outer tag. decodeContent
 * reads the cells back in the same order.
 */
package crypto2;

public class CompositeCoder extends TlvElement
{
    public IntCell firstCoder = new IntCell();
    public IntCell secondCoder = new IntCell();
    public IntCell thirdCoder = new IntCell();


    public CompositeCoder()
    {
        tag = 0x30;
    }


    @Override
    public void encode(BerStream writer) throws ProtocolException
    {
        BerStream stream = new BerStream();
        CompositeCoder coder = this;

        coder.firstCoder.encode(stream);
        coder.secondCoder.encode(stream);
        coder.thirdCoder.encode(stream);

        if (Integer.parseInt("0") == 0)
        {
            stream.outerTag = coder.tag;
        }

        writer.writeEncoded(stream.encode());
    }


    @Override
    public int decodeContent(byte[] buffer, int matchCount)
    {
        // Each later cell is read only when the one before it completed; otherwise the position
        // reached so far is returned. The end-of-contents check runs only after all three cells
        // complete.
        int p = firstCoder.decodeAt(buffer, matchCount);

        if (firstCoder.complete)
        {
            p = secondCoder.decodeAt(buffer, p);

            if (secondCoder.complete)
            {
                p = thirdCoder.decodeAt(buffer, p);

                if (thirdCoder.complete)
                {
                    int i = readEndOfContents(buffer, p);

                    if (Integer.parseInt("0") == 0)
                    {
                        return i;
                    }
                }
            }
        }
        return p;
    }
}

/*
 * A string-valued TLV element that starts with tag 23 and tag checking off. Its encode writes
 * value's bytes under the current tag, and its finish rebuilds value from the decoded content and
 * takes the tag actually read. normalize accepts a 13-character tag-23 value or a 15-character
 * tag-24 value. In the first case it adds a prefix picked by the two leading digits, and it then
 * strips leading and trailing 'Z' characters.
 */
package crypto2;

import app.StringDecoder;

public class CodeString extends TlvElement
{
    public String value;

    public CodeString()
    {
        super();
        value = "";
        tag = 23;
        checkTag = false;
    }

    /**
     * Creates an element holding the given string.
     */
    public CodeString(String strValue)
    {
        super();
        tag = 23;
        value = strValue;
        checkTag = false;
    }

    /**
     * Any other tag and length pair throws ProtocolException, e.g. tag 23 with a 12-character
     * value.
     */
    public String normalize()
    {
        String retval = "";

        if( tag == 23 && value.length() == 13)
        {
            String subStr = value;
            if(Integer.parseInt("0") == 0)
                subStr = Base64Utils.substringRange(subStr, 0, 2);
            // Example: 491231235959Z gives 49 and takes the first branch, while 991231235959Z
            // gives 99 and takes the second; only the prefix differs. Leading characters that are
            // not digits make parseInt throw NumberFormatException.
            int year = Integer.parseInt(subStr);

            // Pick the century from the two-digit year
            if(year < 50)
            {
                retval =
                    (new StringBuilder()).append( Integer.parseInt("0") != 0 ? null : StringDecoder.decode("", 41 * 29)).append(value)
                        .toString();
            }
            else
            {
                retval = (new StringBuilder()).append( Integer.parseInt("0") != 0 ? null : StringDecoder.decode("", 1151 / 205)).append(value).toString();
            }
        }
        else if(tag == 24 && value.length() == 15)
        {

                // A 15-character tag-24 value is kept as is, apart from the trimming below.
                retval = value;
        }
        else
        {
            throw new ProtocolException(StringDecoder.decode("", -46));
        }

        // Trim 'Z'
        if(retval.endsWith(""))
        {
            // The loops below treat every character in this array as trimmable, so more can be
            // added here.
            char[] sensitivePortion = new char[1];
            sensitivePortion[0] = 'Z';

            if (Base64Utils.isEmpty(retval))
            {
                retval = "";
            }
            else if (sensitivePortion.length != 0)
            {
                // Advances start past the leading run of 'Z' characters.
                int start = 0;
                while (start < retval.length())
                {
                    boolean trimmed = false;
                    for (int i = 0; i < sensitivePortion.length; i++)
                    {
                        if (retval.charAt(start) == sensitivePortion[i])
                        {
                            trimmed = true;
                            break;
                        }
                    }
                    if (!trimmed)
                    {
                        break;
                    }
                    start++;
                }
                if (start >= retval.length())
                {
                    // Only trim characters: keep the whole string
                    start = 0;
                }

                // Scans back over trailing 'Z' characters; e.g. 20491231235959Z stops at index 13,
                // so the substring drops the final Z.
                int end = retval.length() - 1;
                while (end >= 0)
                {
                    boolean trimmed = false;
                    for (int i = 0; i < sensitivePortion.length; i++)
                    {
                        if (retval.charAt(end) == sensitivePortion[i])
                        {
                            trimmed = true;
                            break;
                        }
                    }
                    if (!trimmed)
                    {
                        break;
                    }
                    end--;
                }
                // An all-'Z' string drives end below 0; resetting it, like start above, returns
                // the whole string unchanged.
                if (end < 0)
                {
                    end = retval.length() - 1;
                }

                retval = retval.substring(start, end + 1);
            }
        }

        return retval;
    }


    @Override
    public void encode(BerStream b) throws ProtocolException
    {
        // Uses the current tag, so an element filled by finish re-encodes under the tag it was
        // read with.
        b.writeTagged(Base64Utils.getBytesDefault(value), tag);
    }

    @Override
    public void finish()
    {
        if( Integer.parseInt("0") == 0 )
        {
            value = Base64Utils.newStringDefault(content);
        }
        // Taking rawTag lets normalize choose its branch by the tag actually decoded rather than
        // the default 23.
        tag = rawTag;
    }
}

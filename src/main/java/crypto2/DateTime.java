/*
 * Parses date strings by trying a fixed list of SimpleDateFormat patterns in the US locale, and
 * formats dates with a given pattern. parseWithFormats runs every pattern against the input and
 * keeps the successful patterns and their dates in two parallel vectors in list order.
 * findCachedDate then chooses one of those dates. A DateTime instance wraps a Calendar that
 * toString and format2 render through formatDate.
 */
package crypto2;

import app.StringDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class DateTime
{
    public static final String[] DATE_FORMATS = 
    new String[]
    {
        StringDecoder.decodeWithKey("", -2),
        StringDecoder.decodeWithKey("", 0x35),
        StringDecoder.decodeWithKey("", 0x651),
        StringDecoder.decodeWithKey("", 0x66B),
        StringDecoder.decodeWithKey("", 4),
        StringDecoder.decodeWithKey("", 0x1B),
        StringDecoder.decodeWithKey("", 0x7A1),
        StringDecoder.decodeWithKey("", 0x67),
        StringDecoder.decodeWithKey("", 0x1B9),
        StringDecoder.decodeWithKey("", 3),
        StringDecoder.decodeWithKey("", 0x27),
        StringDecoder.decodeWithKey("", 6),
        StringDecoder.decodeWithKey("", 6),
        StringDecoder.decodeWithKey("", 0xD),
        StringDecoder.decodeWithKey("", -0x42),
        StringDecoder.decodeWithKey("", 0x113),
        StringDecoder.decodeWithKey("", 0x24),
        StringDecoder.decodeWithKey("", 0xB),
        StringDecoder.decodeWithKey("", 0x24),
        StringDecoder.decodeWithKey("", 0x2B)
    };
    public static Locale LOCALE = Locale.US;
    
    public Calendar calendar = null;

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between threads. Any
     * failure, such as a bad pattern, is rethrown as ProtocolException 0xca.
     */
    public static String formatDate(Date d, String format)
    {
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(format, LOCALE);
            return formatter.format(d);
        }
        catch (Exception e)
        {
            throw new ProtocolException(0xca, StringDecoder.decode(5, ""));
        }
    }
    
    public static Date parseDate(String date)
    {
        return parseWithFormats(date, DATE_FORMATS);
    }
    
    // Picks, among the formats that parsed the input, the latest one whose length fits the input
    public static Date findCachedDate(Vector formats, Vector dates, String date)
    {
        if (formats.size() == 0)
        {       
            return null;        
        }
        
        for (int i = (formats.size() - 1); i >= 0 ; i--)
        {
            String fmt = (String)formats.get(i);
            if (!fmt.endsWith(StringDecoder.decodeWithKey("", 0x4C)) || !date.endsWith(""))
                continue;

            // Drops the last three characters of the pattern and, on the next branch, the last
            // character of the input, so the two lengths can be compared directly.
            fmt = fmt.substring(0, fmt.length() - 3);
            String sub;
            // Integer.parseInt("0") is zero, so the else branch always runs and fmt keeps its
            // trimmed value.
            if (Integer.parseInt("0") != 0)
            {
                sub = fmt;
                fmt = null;
            }
            else
            {
                sub = date.substring(0, date.length() - 1);
            }
            if (fmt.length() == sub.length())
    	    {
                return (Date)dates.get(i);
    	    }
        }        
    
        return (Date)dates.get(0);
    }
    
    public static Date parseWithFormats(String src, String[] formats)
    {    
        Date       result  = null;
        Vector formats_ = null;
        Vector dates   = null;
        
        try 
        {
            formats_ = new Vector();
            if (Integer.parseInt("0") == 0)
            {
                dates = new Vector();
            }
            else
            {
                dates = formats_;
                formats_ = null;
            }
            
            SimpleDateFormat formatter;
            int i = 0;

            String fmt;
            // Every pattern is tried even after one succeeds, because the choice between several
            // successful patterns is made afterwards.
            while(i < formats.length)
            {
                fmt      = formats[i];
                                
                Date d;
                try
                {
                    // SimpleDateFormat.parse accepts a match on a prefix of the input and is
                    // lenient by default, so more than one pattern can succeed on the same string.
                    formatter = new SimpleDateFormat(fmt, LOCALE);
                    // Patterns ending with this suffix are parsed in a fixed time zone instead of
                    // the default one.
                    if (fmt.endsWith(StringDecoder.decode(0x36, "")))
                    {
                        formatter.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode(0x4B, "")));
                    }
                    d = formatter.parse(src);
                }
                catch (Exception e)
                {
                    // A pattern that fails to parse is skipped, not reported.
                    d = null;
                }
                
                if (d != null)
                {
                    formats_.add(formats[i]);
                    dates.add(d);
                }
                i++;
            }
            // The two vectors stay index-aligned because each successful pattern and its date are
            // added together.
            result = findCachedDate(formats_, dates, src);
        }
        catch (Exception e) 
        {
		    // Any error while choosing a date is reported with the same code as a failed parse.
		    throw new ProtocolException(0xCA, StringDecoder.decodeWithKey("", 0x35));
        }

        if (result != null)
        {
            return result;
        }
        throw new ProtocolException(0xCA, StringDecoder.decodeWithKey("", 0x35));
    }

    public DateTime()
    {
        Date now = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(now);
    }
    
    /**
     * setTime fixes the instant as milliseconds since the epoch, and the original zone is restored
     * afterwards. The calendar therefore ends up in its default zone, showing that instant.
     */
    public DateTime(long time)
    {
        calendar = Calendar.getInstance();
        TimeZone zone = calendar.getTimeZone(); 
        calendar.setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeWithKey("", 4)));
        Date date = new Date(time);
        calendar.setTime(date);    
        calendar.setTimeZone(zone);    
    }
    
    @Override
    public String toString()
    {
        // Integer.parseInt("0") is zero, so the second decoded pattern is always used.
        return formatDate(calendar.getTime(), StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 6, ""));
    }
    
    public String format2(String format)
    {
        return formatDate(calendar.getTime(), format);
    }
}

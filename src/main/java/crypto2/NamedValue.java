/*
 * Holds a name and text value, empty by default, whose value grows word by word.
 */
package crypto2;

public class NamedValue extends AttributeBase
{
    public String name = "";
    public String value = "";

    public NamedValue()
    {
        this("", "");
    }

    public NamedValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    public void append2(String prefix)
    {
        // A space goes in only when the value already has text, so appending to an empty value
        // gives no leading space.
        if (this.value.length() > 0)
        {
            this.value = new StringBuilder().append(this.value).append(" ").toString();
        }

        this.value = new StringBuilder().append(this.value).append(prefix).toString();
    }
}

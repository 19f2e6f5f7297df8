/*
 * Holds a named byte payload with a critical flag; the no-argument constructor gives an empty
 * name, an empty array and false.
 */
package crypto2;

public class NamedData extends AttributeBase
{
    public String name;
    public byte[] data;
    public boolean critical;


    public NamedData ()
    {
        name = "";
        data = new byte[0];
        critical = false;
    }


    public NamedData(String name, byte[] data, boolean critical)
    {
        this.name = name;
        this.data = data;
        this.critical = critical;
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}

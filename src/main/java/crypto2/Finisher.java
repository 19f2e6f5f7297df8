/*
 * TLV element with tag checking turned off whose finish step only calls commitTag.
 */
package crypto2;

public class Finisher extends TlvElement
{
	public Finisher()
    {
        super();
        checkTag = false;
    }

    @Override
    public void finish()
    {
        commitTag();
    }
}

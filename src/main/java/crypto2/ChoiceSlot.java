package crypto2;

import java.util.Vector;

/**
 * A list of certificates read from one source (CertHolder2 entries) and the one chosen from it.
 */
public class ChoiceSlot
{
	public Vector choices = new Vector();
	public DataHolder selected = null;
}

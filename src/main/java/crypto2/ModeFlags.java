/*
 * Start is 0; limit is 3 for type 1, else 1.
 */
package crypto2;

public class ModeFlags
{

	public int start = 0;
    public int limit = 1;
    
	
	public ModeFlags(int type)
	{
		if (type == 1)
			limit = 3;
	}
}

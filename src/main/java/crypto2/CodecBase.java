/*
 * Adds nothing to BytesField; its constructor only calls the superclass constructor.
 */
package crypto2;

public class CodecBase extends BytesField
{

	public CodecBase()
	{
		super();
	}
}

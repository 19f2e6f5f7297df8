/*
 * Holds a key, which setKey replaces with a copy of its argument.
 */
package crypto2;

public abstract class KeyedParameters extends BufferedTransform
{
	public byte[] key = new byte[0];
	
	public void setKey(byte[] key) throws FormatException
	{
		this.key = key.clone();
	}
	
}

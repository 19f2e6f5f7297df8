/*
 * Wraps one Block and two TextBuffer windows. The mode is the Block's keyType, and the idle and
 * closed checks read only the Block.
 */
package crypto2;

// Holds a Block together with two TextBuffer instances.
public class BufferState extends AttributeBase
{
	public Block primary = new Block();
	public TextBuffer inboundWindow = new TextBuffer();
	public TextBuffer outboundWindow = new TextBuffer();

	
	public int getMode()
	{
		return primary.keyType;
	}
	
	
	public void setMode(int value)
	{
		primary.keyType = value;
	}
	
	
	/**
	 * Copies source into this holder's Block; storeTo does the same copy in the other direction.
	 */
	public void loadFrom(Block source, boolean copyDss)
	{
		primary.copyFrom(source, copyDss);
	}
	
	
	public void storeTo(Block dest, boolean copyDss)
	{
		dest.copyFrom(primary, copyDss);
	}
	
	
	public void resetAll()
	{
		primary.clearKeys();
		inboundWindow.reset();
		outboundWindow.reset();
		setMode(0);
	}
	
	
	public boolean isIdle()
	{
		return !primary.hasPublicKey() 
			&& !primary.hasSecret();
	}
	
	
	public boolean isNotClosed()
	{
		return !primary.hasSecret();
	}


	/**
	 * Copies only the Block, with copyDss false; the windows of other are not taken.
	 */
	public void copyFrom(BufferState other)
	{
		primary.copyFrom(other.primary, false);
	}


	public void clearWindows()
	{
		inboundWindow.clear();
		outboundWindow.clear();
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}

/*
 * Holds the metadata of one archive entry: name, comment, flags, key and iv bytes, three
 * timestamps, size, deletion flag, level, tag, and vectors of child entries and attributes. The
 * constructor starts both strings empty, key and iv at Defaults.EMPTY, and both vectors empty.
 */
package crypto2;

import java.util.Vector;

public class ArchiveEntryInfo extends AttributeBase
{
	public String name;
	public String comment;
	public int flags;
	public byte[] key;
	public byte[] iv;
	public long createdTime;
	public long modifiedTime;
	public long accessTime;
	public long size;
	public Vector entries;
	public Vector attributes;
	public boolean deleted;
	public int level;
	public byte[] tag;

	public ArchiveEntryInfo()
	{
		super();
		this.name = "";
		this.comment = "";
		flags = 0;
		key = Defaults.EMPTY;
		iv = Defaults.EMPTY;
		entries = new Vector();
		attributes = new Vector();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}

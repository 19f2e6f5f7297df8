package crypto2;

import java.util.Vector;

/**
 * Reader for a table of entries.
 */
public class ArchiveReader {
	/**
	 * Version number.
	 */
	public int version;
	/**
	 * Flags bits.
	 */
	public int flags;
	/**
	 * Entries in item vector.
	 */
	public Vector entries = new Vector();
	/**
	 * Header information.
	 */
	public TextBuffer headerData;
	/**
	 * Checksums
	 */
	public TextBuffer checksums;
	/**
	 * Input source.
	 */
	public TextBuffer dataSource;
	/**
	 * Output buffer.
	 */
	public TextBuffer outputBuffer;

	/**
	 * Default constructor.
	 */
	public ArchiveReader() {
		headerData = new TextBuffer();
		checksums = new TextBuffer();
		dataSource = new TextBuffer();
		outputBuffer = new TextBuffer();
	}

	/**
	 * Select the item with the given number and copy its data into the
	 * buffers.
	 * 
	 * @param itemId
	 *            The number of the item.
	 * 
	 * @return <b>true</b> if item found.
	 */
	public boolean locateEntry(int itemId) {
		ModeState item;

		if (headerData.length() > 0) {
			for (int i = 0; i < entries.size(); i++) {
				item = (ModeState) entries.get(i);

				if (itemId == item.count) {
					checksums.copyFrom(item.tempBuffer.data(), item.tempBuffer.size());
					dataSource.set(item.inBuffer);

					outputBuffer.clear();
					for (int j = 0; j < item.length; j++) {
						if (j != 0) {
							outputBuffer.append("/");
						}

						outputBuffer.append(item.outBuffer.get(j));
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Parse the entries from the header data.
	 */
	public void parseArchive() {
		ByteBuffer data = new ByteBuffer(Base64Utils.convertStringBytes(headerData
				.getValue()));
		ModeState item;
		byte[] buffer;
		int start;
		short strLen;

		version = data.readByte();
		flags = data.readByte();
		while (data.remaining() > 0) {
			item = new ModeState();

			item.offset = data.readInt32();
			start = data.position;
			item.length = data.readShort();

			buffer = data.readBytes(data.readShort());
			item.inBuffer.load(buffer);

			for (int i = 0; i < item.length; i++) {
				buffer = data.readBytes(data.readShort());
				item.outBuffer.items.addElement(Base64Utils.newStringDefault(buffer));
			}

			if (flags != 1) {
				data.readInt32();
			}
			data.readInt32();
			data.readByte();

			item.count = data.readShort();
			strLen = data.readShort();
			buffer = data.readBytes(strLen);
			item.tempBuffer.put(buffer, strLen);

			// skip a trailing value when the entry still has room for one
			if (((item.offset - data.position) + start) >= 4) {
				data.readInt32();
			}

			entries.add(item);
		}
	}
}

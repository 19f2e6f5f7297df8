/*
 * Carries a name and description in text buffers plus level and priority numbers; the no-argument
 * constructor defaults level to 2 and priority to 0, and the getters read the buffers' text back.
 */
package crypto2;

public class TitledRecord extends AttributeBase {
	public TextBuffer nameBuffer = new TextBuffer();
	public TextBuffer descriptionBuffer = new TextBuffer();
	public int level = 0;
	public int priority = 0;

	public TitledRecord() {
		this.priority = 0;
		this.level = 2;
	}

	public TitledRecord(String name, String desc, int level, int priority) {
		this.nameBuffer.setText(name);
		this.descriptionBuffer.setText(desc);
		this.priority = priority;
		this.level = level;
	}

	public String getName() {
		return this.nameBuffer.getText();
	}

	public String getDescription() {
		return this.descriptionBuffer.getText();
	}
}

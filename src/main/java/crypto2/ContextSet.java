/*
 * Bundles one MessageRecord and four TextBuffer slots, each freshly allocated per instance.
 */
package crypto2;

public class ContextSet {
    public MessageRecord core = new MessageRecord();
    public TextBuffer slotB = new TextBuffer();
    public TextBuffer slotC = new TextBuffer();
    public TextBuffer slotD = new TextBuffer();
    public TextBuffer slotE = new TextBuffer();
}

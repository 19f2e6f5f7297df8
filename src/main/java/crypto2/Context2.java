/*
 * Mutable holder bundling five object references and a byte array, all left null until callers
 * assign them.
 */
package crypto2;

public class Context2 {
    public CertConfig keyHolder = null;
    public DataHolder dataHolder = null;
    public DocumentParser documentParser = null;
    public ChoiceSlot choiceSlot = null;
    public PropertyParser propertyParser = null;
    public byte[] data;

    public Context2() {
        // Reads Defaults.EMPTY without storing it
        byte[] bytes = Defaults.EMPTY;
    }
}

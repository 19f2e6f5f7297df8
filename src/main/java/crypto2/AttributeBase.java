package crypto2;

/**
 * Base of the library's public data classes (attributes, settings, records): they can be cloned
 * field by field.
 */
public class AttributeBase implements Cloneable {

    public AttributeBase() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

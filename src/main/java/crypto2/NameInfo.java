package crypto2;

/**
 * Name of an XML element or attribute as the parser resolved it: prefix holds the namespace URI,
 * label the namespace prefix, leafName the local part and fullName the name as written.
 */
public class NameInfo {
    public String prefix = "";
    public String label = "";
    public String leafName;
    public String fullName;

    /** A name outside any namespace. */
    public NameInfo(String name) {
        this.leafName = name;
        this.fullName = name;
    }

    public NameInfo(String label, String leafName, String prefix, String fullName) {
        this.label = label;
        this.leafName = leafName;
        this.prefix = prefix;
        this.fullName = fullName;
    }
}

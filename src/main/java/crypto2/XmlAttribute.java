package crypto2;

/**
 * One attribute of an XML element: its local name, namespace URI, namespace prefix and value.
 */
public class XmlAttribute {
    public String name;
    public String namespace;
    public String prefix;
    public String value;

    public XmlAttribute(String name, String namespace, String prefix, String value) {
        this.name = name;
        this.namespace = namespace;
        this.prefix = prefix;
        this.value = value;
    }
}

package crypto2;

/**
 * Plain holder: two strings default to empty, two references to null.
 */
public class Descriptor {

	public String label = "";
	public String value = "";
	public ChoiceCodec handler = null;
	public DefaultBlockMode provider = null;
}

package crypto2;

/**
 * A pair of text buffers with a version.
 */
public class ParamPair extends AttributeBase {
	/**
	 * first element of pair.
	 */
	public TextBuffer first = new TextBuffer();
	/**
	 * second element of pair.
	 */
	public TextBuffer second = new TextBuffer();
	/**
	 * Version of the pair data structure.
	 */
	public int version = 2;
	
	/**
	 * Method to support cloning.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Check two pairs for equality.
	 */
	@Override
	public boolean equals(Object obj) {
		ParamPair ref;

		if (obj instanceof ParamPair) {
			ref = (ParamPair) obj;
			return ((ref.first.matches(first.getBytes()))
					&& (ref.second.matches(second.getBytes()) && (ref.version == version)));
		}

		return super.equals(obj);
	}

	/**
	 * Hash code for HashMap.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}

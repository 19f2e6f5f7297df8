package crypto2;

/**
 * ASN.1 UTF8String element (universal tag 12): its content is the UTF-8 text, written and read
 * as a primitive element.
 */
public class TwelveByteEncoder extends TlvElement {

	public TwelveByteEncoder() {
		super.tag = 12;
	}
}

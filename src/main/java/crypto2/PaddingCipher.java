/*
 * TLV element with tag 4 whose decoding skips its content, returning offset plus contentLength.
 */
package crypto2;

public class PaddingCipher extends TlvElement {
	public PaddingCipher() {
		this.tag = 4;
	}

	@Override
	public int decodeContent(final byte[] data, final int offset) {
		this.complete = true;
		return offset + this.contentLength;
	}
}

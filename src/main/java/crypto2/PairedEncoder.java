/*
 * Encodes and decodes a BER SEQUENCE (tag 48) of two elements. On encoding, both elements go into
 * a temporary stream that is then written out as one sequence. On decoding, each element is read
 * in turn, and the first incomplete one returns its position.
 */
package crypto2;

public class PairedEncoder extends TlvElement {

	public DefaultBlockCipher2 firstStage = new DefaultBlockCipher2();
	public TlvElement secondStage = new TlvElement();

	public PairedEncoder() {
		super.tag = 48;
		this.secondStage.checkTag = false;
	}

	@Override
	public void encode(BerStream berOut) throws ProtocolException {
		BerStream berOut2 = new BerStream();
		this.firstStage.encode(berOut2);
		this.secondStage.encode(berOut2);
		berOut2.setSequenceTag();
		berOut.writeEncoded(berOut2.encode());
	}

	@Override
	public int decodeContent(final byte[] data, int nextLoc) {
		int firstStartloc = this.firstStage.decodeAt(data, nextLoc);
		// Stops early so the caller can resume from that position once more data arrives.
		if (!this.firstStage.complete)
			return firstStartloc;
		nextLoc = this.secondStage.decodeAt(data, firstStartloc);
		if (!this.secondStage.complete) {
			return nextLoc;
		}
		this.secondStage.commitTag();
		return readEndOfContents(data, nextLoc);
	}
}

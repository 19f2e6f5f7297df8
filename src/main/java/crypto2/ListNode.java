/*
 * A tag-49 composite that encodes its children as one unit, and whose new children are plain
 * TlvElements.
 */
package crypto2;

import app.StringDecoder;

public class ListNode extends AbstractCompositeStage {
	public ListNode() {
		this.tag = 49;
	}

	//outputs encoding of children.
	@Override
	public void encode(BerStream stream) throws ProtocolException {
		// Children are encoded into a private stream first, so nothing reaches the caller's stream
		// if a child fails.
		BerStream localStream = new BerStream();
		for (int i = 0; i < this.children.size(); i++) {
			if (!(this.children.get(i) instanceof TlvElement)) {
				throw new ProtocolException(222,  StringDecoder.decode("", 160));
			}
			((TlvElement) this.children.get(i)).encode(localStream);
		}
		// The collected child encodings are emitted under this node's own tag.
		localStream.outerTag = this.tag;
		stream.writeEncoded(localStream.encode());
	}

	@Override
	public TlvElement createChild() {
		return new TlvElement();
	}

};

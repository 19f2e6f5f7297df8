/*
 * Encodes a sequence with tag 48 by encoding every child into a fresh BerStream and writing that
 * content under the sequence tag. Children must be Finisher instances, as createChild supplies;
 * any other child stops encoding with ProtocolException code 222.
 */
package crypto2;

import app.StringDecoder;

public class SequenceEncoder extends AbstractCompositeStage {
	public SequenceEncoder() {
		this.tag = 48;
	}

	@Override
	public void encode(final BerStream berStream) throws ProtocolException {
		final BerStream content = new BerStream();
		for (int i = 0; i < this.children.size(); ++i) {
			if (!(this.children.get(i) instanceof Finisher)) {
				throw new ProtocolException(222, StringDecoder.decodeAt(154, ""));
			}
			((Finisher) this.children.get(i)).encode(content);
		}
		content.outerTag = this.tag;
		berStream.writeEncoded(content.encode());
	}

	@Override
	public TlvElement createChild() {
		return new Finisher();
	}
}

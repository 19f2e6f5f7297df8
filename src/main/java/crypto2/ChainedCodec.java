package crypto2;

import app.StringDecoder;

public class ChainedCodec extends AbstractCompositeStage {

	public ChainedCodec() {
		tag = 48;
	}

	@Override
	public void encode(BerStream outStream) throws ProtocolException {
		BerStream buf = new BerStream();

		for (int i = 0; i < children.size(); ++i) {
			if (! (children.get(i) instanceof CompositeCoder)) {
				throw new ProtocolException(222, StringDecoder.decodeString(
						"\t'/%a4\"(,\"&< %%l(<=?#r::u\u0019#0<(\u000b.43:Iodlw+", -35));
			}

			((CompositeCoder) children.get(i)).encode(buf);
		}

		buf.outerTag = tag;
		outStream.writeEncoded(buf.encode());
	}

	@Override
	public TlvElement createChild() {
		return new CompositeCoder();
	}
}

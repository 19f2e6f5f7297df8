/*
 * Keccak configuration with offset 384 and rate 104, reset on construction. clone builds a fresh
 * instance and copies the current state into it through copyInto.
 */
package crypto2;

public class ParamSpec extends Keccak {

	@Override
	public Object clone() throws CloneNotSupportedException {
		ParamSpec copy = new ParamSpec();
		Keccak original = this;
		original.copyInto(copy);
		return copy;
	}

	public ParamSpec() {
		this.offset = 384;
		this.rate = 104;
		this.reset();
	}
}

package crypto2;

/**
 * Node of a Huffman tree. writeTree records the depth of each leaf as the code length of its symbol.
 */
public class HuffmanNode {

	/** Incidence of this node - used when constructing the table */
	public int weight;
	
	/** Symbol index - used when reading, a -1 here indicates not a leaf containing a symbol */
	public int symbol;
	
	/** Node to left of this */
	public HuffmanNode left;

	/** Node to right of this */
	public HuffmanNode right;

	public HuffmanNode(int _weight, int _symbol) {
		weight = _weight;
		symbol = _symbol;
		left = null;
		right = null;
	}
	
	public HuffmanNode(HuffmanNode _left, HuffmanNode _right) {
		left = _left;
		right = _right;
		weight = _left.weight + _right.weight;
		symbol = -1;
	}

	public void writeTree(byte[] to, int layer) {
		// if we have no left then this is a leaf
		if (left == null) {
			to[symbol] = (byte)layer;
		}	else {
			left.writeTree(to, layer + 1);
			right.writeTree(to, layer + 1);
		}
	}
}

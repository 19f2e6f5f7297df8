package crypto2;

/**
 * Binary min-heap of Huffman nodes ordered by weight, built from a frequency table: one leaf for
 * each symbol whose frequency is not zero. items holds the heap in array form (the root at 0) and
 * size its element count; the capacity is the size of the alphabet.
 */
public class MinHeap {
    public HuffmanNode[] items;
    public int size;

    public MinHeap(short[] frequencies, int count) {
        this.items = new HuffmanNode[count];
        this.size = 0;
        for (int symbol = 0; symbol < count; symbol++) {
            if (frequencies[symbol] != 0) {
                HuffmanNode node = new HuffmanNode(frequencies[symbol] & 0xffff, symbol);
                int hole = this.size++;
                while (hole > 0 && this.items[(hole - 1) / 2].weight > node.weight) {
                    this.items[hole] = this.items[(hole - 1) / 2];
                    hole = (hole - 1) / 2;
                }
                this.items[hole] = node;
            }
        }
    }

    /** Takes the node of least weight out of the heap; error 132 when the heap is empty. */
    public HuffmanNode removeMin() throws ProtocolException {
        if (this.size == 0) {
            throw new ProtocolException(132, "heap is empty");
        }
        HuffmanNode min = this.items[0];
        HuffmanNode last = this.items[--this.size];
        this.items[this.size] = null;
        if (this.size > 0) {
            int hole = 0;
            while (true) {
                int child = 2 * hole + 1;
                if (child >= this.size) {
                    break;
                }
                if (child + 1 < this.size && this.items[child + 1].weight < this.items[child].weight) {
                    child++;
                }
                if (this.items[child].weight >= last.weight) {
                    break;
                }
                this.items[hole] = this.items[child];
                hole = child;
            }
            this.items[hole] = last;
        }
        return min;
    }
}

/*
 * Accumulates incoming byte slices in window and hands runs of pending bytes to emit, with offset
 * marking how far into window has already been emitted.
 */
package crypto2;

public class ChunkBuffer {
	public TextBuffer window = new TextBuffer();
	public int offset = 0;
	public int pending = 0;

	public ChunkBuffer() {
		this.window.clear();
		this.pending = 0;
		this.offset = 0;
	}

	/**
	 * When fewer than pending bytes sit past offset, the whole slice counts as consumed and the
	 * loop stops to wait for more data.
	 */
	public int update(byte[] data, int index, int size) {
		this.window.append(java.util.Arrays.copyOfRange(data, index, index + size), size);
		int idx = index;
		while ((this.pending > 0) && size > 0) {
			int total = this.window.size();
			if (this.pending > total - this.offset) {
				idx += size;
				break;
			}
			int remaining = size + this.pending + this.offset - this.window.size();
			int write = this.pending;
			byte[] part = this.window.toBytes();
			emit(part, this.offset, write);
			this.offset += write;
			idx += remaining;
			size -= remaining;
		}
		return idx - index;
	}

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	public void emit(byte[] pkg, int offset, int size) {}
}

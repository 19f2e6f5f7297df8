/*
 * Holds mutable cipher state as public fields: key, IV, MAC and nonce bytes, counters and byte
 * totals, size and offset arrays, and a working buffer.
 */
package crypto2;

/**
 * Cipher state definition.
 */
public class CipherState {
	public byte[] key = null;
	public byte[] iv = null;
	public byte[] mac = null;
	public byte[] nonce = null;
	public int counter = 0;
	public int position = 0;
	public boolean finalized = true;
	public long totalBytes = 0;
	public long processedBytes = 0;
	public long[] sizes = null;
	public long[] offsets = null;

	public byte[] buffer = null;
	public int[] codes = null;
	public int count = 0;
	public int index = -1;
}

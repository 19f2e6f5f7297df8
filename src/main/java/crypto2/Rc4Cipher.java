package crypto2;

public class Rc4Cipher extends KeyHolder2 {

	public int[] sBox = new int[256];
	public int[] indices = new int[2];

	public Rc4Cipher() {
		indices[1] = 0;
		indices[0] = 0;
	}

	// Key scheduling: resets both indices and permutes the state table with the key.
	public void scheduleKey(byte[] key) {
		indices[1] = 0;
		indices[0] = 0;
		// A null or empty key resets the indices but leaves sBox as it was.
		if (key != null && key.length != 0) {
			for (int i = 0; i < 256; i++)
				sBox[i] = i;
			int j = 0;
			for (int i = 0; i < 256; i++) {
				// + binds tighter than &, so the whole sum is reduced mod 256. Negative key bytes
				// still work.
				j = j + sBox[i] + key[i % key.length] & 255;
				int tmp = sBox[i];
				sBox[i] = sBox[j];
				sBox[j] = tmp;
			}
		}
	}

	// Overwrites each byte of the array with the next keystream byte.
	@Override
	public void setKey(byte[] data) {
		if (data == null)
			return;
		if (data.length <= 0)
			return;
		// The indices persist between calls, so the keystream continues across calls.
		int x = indices[0];
		int y = indices[1];
		for (int k = 0; k < data.length; k++) {
			x = x + 1 & 255;
			y = y + sBox[x] & 255;
			int tmp = sBox[x];
			sBox[x] = sBox[y];
			sBox[y] = tmp;
			data[k] = (byte) (sBox[sBox[x] + sBox[y] & 255] & 255);
		}
		indices[0] = x;
		indices[1] = y;
	}

}

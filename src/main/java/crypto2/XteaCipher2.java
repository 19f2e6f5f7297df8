/*
 * Packs ints as big-endian bytes and runs XTEA-style rounds that change the first eight bytes of a
 * buffer in place. readKey turns 16 key bytes into the four ints that xteaCipher picks from using
 * the running sum.
 */
package crypto2;

public class XteaCipher2 extends Aes64CipherSpec {

	public static int readInt(byte[] buf, int pos) {
		// The masks drop sign extension: a byte 0xFF becomes -1, and -1 << 16 masked with
		// 0x00FF0000 keeps only 0x00FF0000. Bytes 12 34 56 78 give 0x12345678.
		return ((buf[pos] << 24)
				& (Integer.parseInt("0") != 0 ? 1 : -16777216))
				| (((Integer.parseInt("0") != 0 ? 0 : buf[pos + 1]) << 16) & (Integer
						.parseInt("0") != 0 ? 1 : 16711680))
						| ((Integer.parseInt("0") != 0 ? 0 : (buf[pos + 2] << 8)) & (Integer
								.parseInt("0") != 0 ? 1 : 65280))
								| (((Integer.parseInt("0") != 0 ? 0 : buf[pos + 3]) & 255) & 255);
	}

	/**
	 * Inverse of readInt: byte 0 gets bits 31-24 and byte 3 gets bits 7-0.
	 */
	public static void writeInt(int v, byte[] buf, int pos) {
		buf[pos] = (byte) (v >>> (Integer.parseInt("0") != 0 ? 1 : 24));
		buf[pos + 1] = (byte) (v >>> (Integer.parseInt("0") != 0 ? 1 : 16));
		buf[pos + 2] = (byte) (v >>> 8);
		buf[pos + 3] = (byte) v;
	}

	/**
	 * kb needs at least 16 bytes and k at least 4 slots.
	 */
	public static void readKey(byte[] kb, int[] k) {
		for (int j = 0; j < 4; j++) {
			k[j] = readInt(kb, j * 4);
		}
	}

	public static void xteaCipher(byte[] buff, int[] k, int nrounds, int mode) {
		// All additions wrap modulo 2^32, and sum grows by delta once per round.
		int delta = Integer.parseInt("0") != 0 ? 1 : -1640531527;
		int sum = Integer.parseInt("0") != 0 ? 1 : 0;
		int y;
		int z;
		if (Integer.parseInt("0") != 0) {
			y = z = 1;
		} else {
			y = readInt(buff, 0);
			z = readInt(buff, 4);
		}
		if (mode == 0) {
			// Forward rounds with the mixing term grouped as (v << 4) ^ ((v >>> 5) + v)
			for (int i = 0; i < nrounds; i++) {
				// The key word for y comes from the low two bits of sum before the update; for z
				// it comes from bits 11-12 after it.
				y += ((z << 4) ^ ((z >>> 5) + z)) ^ (sum + k[sum & 3]);
				sum += delta;
				z += ((y << 4) ^ ((y >>> 5) + y)) ^ (sum + k[(sum >>> 11) & 3]);
			}
		} else {
			// Standard XTEA forward rounds
			for (int i = 0; i < nrounds; i++) {
				y += (((z << 4) ^ (z >>> 5)) + z) ^ (sum + k[sum & 3]);
				sum += delta;
				z += (((y << 4) ^ (y >>> 5)) + y) ^ (sum + k[(sum >>> 11) & 3]);
			}
		}
		// Bytes past index 7 are left as they were, and with nrounds 0 the block is written back
		// unchanged.
		writeInt(y, buff, 0);
		writeInt(z, buff, 4);
	}
}

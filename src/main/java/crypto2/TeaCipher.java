/*
 * Packs and unpacks big-endian 32-bit words and enciphers an 8-byte block in place under four key
 * words. loadWords turns 16 key bytes into the int[4] that encipher reads. encipher reads the
 * block's two words with readInt, runs the requested number of rounds and stores them back with
 * writeInt. All methods are static and share no state.
 */
package crypto2;

public class TeaCipher extends CipherFactory {
    /**
     * Combines bArr[i..i+3], most significant byte first, and needs i + 3 within the array. Each
     * shifted byte is masked because Java bytes are signed. For example, bytes 0x80 0x01 0x02 0xFF
     * give 0x800102FF, whereas without the final & 255 the 0xFF byte would read as -1 and set
     * every higher bit.
     */
    public static int readInt(byte[] bArr, int i) {
        byte b = bArr[i];
        String str = "0";
        int i2;
        int i3;
        int i4;
        if (Integer.parseInt("0") != 0) {
            i2 = 12;
            i3 = 1;
            i4 = 1;
        } else {
            i3 = b << 24;
            i4 = -16777216;
            i2 = 7;
            str = "25";
        }
        String str2;
        byte b2;
        if (i2 != 0) {
            i3 &= i4;
            b2 = bArr[i + 1];
            i2 = 0;
            str2 = "0";
        } else {
            i2 += 15;
            b2 = 0;
            str2 = str;
        }
        int i5;
        int i6;
        if (Integer.parseInt(str2) != 0) {
            i2 += 14;
            i5 = 1;
            i6 = 1;
        } else {
            i5 = b2 << 16;
            i6 = 16711680;
            i2 += 11;
            str2 = "25";
        }
        if (i2 != 0) {
            i3 |= i5 & i6;
            i2 = 0;
            str2 = "0";
        } else {
            i2 += 8;
        }
        byte b3;
        if (Integer.parseInt(str2) != 0) {
            i2 += 10;
            b3 = 0;
        } else {
            b3 = bArr[i + 2];
            i2 += 5;
            str2 = "25";
        }
        String str3;
        int i7;
        int i8;
        if (i2 != 0) {
            i8 = b3 << 8;
            i7 = 65280;
            i2 = 0;
            str3 = "0";
        } else {
            i2 += 7;
            i8 = 1;
            i7 = 1;
            str3 = str2;
        }
        int i9;
        if (Integer.parseInt(str3) != 0) {
            i9 = i2 + 7;
        } else {
            i3 |= i8 & i7;
            i9 = i2 + 3;
        }
        return i3 | (i9 != 0 ? bArr[i + 3] : (byte) 0) & 255;
    }

    /**
     * Inverse of readInt: writeInt(0x800102FF, b, 0) stores 0x80 0x01 0x02 0xFF into b[0..3].
     */
    public static void writeInt(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) (i >>> 24);
        if (Integer.parseInt("0") == 0) {
            bArr[i2 + 1] = (byte) (i >>> 16);
        }
        bArr[i2 + 2] = (byte) (i >>> 8);
        bArr[i2 + 3] = (byte) i;
    }

    /**
     * Fills iArr[0..3] from bArr[0..15], four big-endian bytes per word, in the key form encipher
     * expects.
     */
    public static void loadWords(byte[] bArr, int[] iArr) {
        for (int i = 0; i < 4; i++) {
            iArr[i] = readInt(bArr, i * 4);
        }
    }

    /**
     * Treats bArr[0..3] and bArr[4..7] as words v0 and v1 and runs i rounds, each adding the fixed
     * constant to a sum that starts at 0. With i of 0 or less, the block is written back
     * unchanged.
     */
    public static void encipher(byte[] bArr, int[] iArr, int i) {
        int i2 = -1640531527;
        int i3;
        int i4;
        if (Integer.parseInt("0") != 0) {
            i3 = 1;
            i2 = 1;
            i4 = 9;
        } else {
            i3 = 0;
            i4 = 11;
        }
        int readInt;
        if (i4 != 0) {
            readInt = readInt(bArr, 0);
        } else {
            readInt = 1;
        }
        int readInt2 = readInt(bArr, 4);
        int i5 = 0;
        while (i5 < i) {
            String str = "0";
            int i6;
            int i7;
            if (Integer.parseInt("0") != 0) {
                i6 = 1;
                readInt = i3;
                i7 = 11;
            } else {
                i6 = i3 + i2;
                i7 = 5;
                str = "30";
            }
            String str2;
            int i8;
            if (i7 != 0) {
                // Builds the first-word update, v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5)
                // + k1). Here + binds tighter than ^, and all sums wrap modulo 2^32.
                i8 = readInt2 << 4;
                i7 = 0;
                str2 = "0";
            } else {
                i7 += 7;
                i8 = 1;
                str2 = str;
            }
            int i9;
            if (Integer.parseInt(str2) != 0) {
                i7 += 8;
                i9 = 1;
            } else {
                i9 = iArr[0];
                i7 += 5;
                str2 = "30";
            }
            int i10;
            if (i7 != 0) {
                i8 += i9;
                i7 = 0;
                str2 = "0";
                i10 = i6;
                i9 = readInt2;
            } else {
                i7 += 4;
                i10 = 1;
            }
            if (Integer.parseInt(str2) != 0) {
                i7 += 13;
            } else {
                i8 ^= i9 + i10;
                i7 += 10;
                str2 = "30";
                i9 = readInt2;
            }
            int i11;
            int i12;
            String str3;
            if (i7 != 0) {
                i9 >>>= 5;
                i11 = iArr[1];
                i12 = 0;
                str3 = "0";
            } else {
                i7 += 6;
                i12 = i7;
                i11 = 1;
                str3 = str2;
            }
            int i13;
            if (Integer.parseInt(str3) != 0) {
                i13 = i12 + 14;
            } else {
                readInt += i8 ^ i9 + i11;
                i13 = i12 + 3;
                str3 = "30";
            }
            int i14;
            int i15;
            if (i13 != 0) {
                i13 = 0;
                str3 = "0";
                i14 = readInt;
                i15 = readInt;
                readInt = readInt2;
            } else {
                i13 += 6;
                i15 = 1;
                i14 = 1;
            }
            int i16;
            if (Integer.parseInt(str3) != 0) {
                i13 += 6;
                i16 = 1;
            } else {
                i15 <<= 4;
                i16 = iArr[2];
                i13 += 13;
                str3 = "30";
            }
            int i17;
            if (i13 != 0) {
                i15 += i16;
                i13 = 0;
                str3 = "0";
                i17 = i6;
                i16 = i14;
            } else {
                i13 += 12;
                i17 = 1;
            }
            int i18;
            if (Integer.parseInt(str3) != 0) {
                i18 = i13 + 12;
            } else {
                i15 ^= i16 + i17;
                i18 = i13 + 13;
                i16 = i14;
            }
            int i19;
            if (i18 != 0) {
                i16 >>>= 5;
                i19 = iArr[3];
            } else {
                i19 = 1;
            }
            // The second word uses the freshly updated v0 with k2 and k3: v1 += ((v0 << 4) + k2) ^
            // (v0 + sum) ^ ((v0 >>> 5) + k3).
            readInt2 = readInt + (i15 ^ i16 + i19);
            i5++;
            // Carries the new sum and v0 into the next round; i14 holds v0 because readInt was
            // reused for the old v1.
            i3 = i6;
            readInt = i14;
        }
        // Output overwrites the input bytes in place, and bytes past index 7 stay untouched.
        writeInt(readInt, bArr, 0);
        writeInt(readInt2, bArr, 4);
    }
}

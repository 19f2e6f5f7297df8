/*
 * Finishes a sponge digest with a 136-byte rate and a 512-bit output (offset). finish pads the
 * bytes still in the inherited buffer and feeds them to the inherited absorb. It then copies bytes
 * out of the inherited 5x5 lane state into result.
 */
package crypto2;

public class Sha3Digest extends Keccak {
    public Sha3Digest() {
        offset = 512;
        rate = 136;
    }

    @Override
    public byte[] finish() {
        String str = "0";
        int i;
        byte[] bArr;
        int i2;
        if (Integer.parseInt("0") != 0) {
            i = 7;
            bArr = null;
            i2 = 1;
        } else {
            bArr = this.buffer;
            i2 = this.bufferLength;
            i = 14;
            str = "33";
        }
        byte[] bArr2;
        String str2;
        if (i != 0) {
            String str3 = "0";
            int i3;
            int i4;
            int i5;
            if (Integer.parseInt("0") != 0) {
                i3 = 4;
                i4 = 1;
                i5 = i2;
            } else {
                // Rounds up to a whole block: bufferLength + rate - bufferLength % rate. For
                // example, 10 buffered bytes give 10 + 136 - 10 = 136, and an empty buffer still
                // gives a full 136-byte block.
                i5 = i2 + this.rate;
                i3 = 7;
                str3 = "31";
                i4 = i2;
            }
            int i6;
            String str4;
            if (i3 != 0) {
                i4 %= this.rate;
                i6 = 0;
                str4 = "0";
            } else {
                i3 += 8;
                i6 = i3;
                str4 = str3;
            }
            if (Integer.parseInt(str4) != 0) {
                i6 += 5;
            } else {
                i5 -= i4;
                i6 += 9;
                str4 = "31";
            }
            if (i6 != 0) {
                bArr2 = new byte[i5];
                System.arraycopy(bArr, 0, bArr2, 0, i2);
                str4 = "0";
            } else {
                bArr2 = null;
            }
            if (Integer.parseInt(str4) == 0) {
                bArr2[i2] = (byte) 31;
            }
            // Sets the top bit of the block's last byte. When bufferLength is 135, both marks hit
            // index 135, giving 0x1F ^ 0x80 = 0x9F.
            bArr2[this.rate - 1] ^= Byte.MIN_VALUE;
            str2 = "0";
        } else {
            bArr2 = null;
            str2 = str;
        }
        int i3;
        int i4;
        if (Integer.parseInt(str2) != 0) {
            i3 = 1;
            i4 = 0;
        } else {
            i3 = this.offset;
            i4 = 8;
        }
        // Sized to offset / 8 = 64 bytes.
        this.result = new byte[(i3 / i4)];
        int i5 = 0;
        // Each pass absorbs a block and then squeezes. rate / 8 = 17 lanes yield up to 136 bytes,
        // so all 64 bytes come from the first pass and the loop ends.
        while (i5 < this.offset / 8) {
            absorb(bArr2, this.rate);
            for (int i6 = 0; i6 < 5; i6++) {
                for (int i7 = 0; i7 < 5; i7++) {
                    // Reads only lanes whose index y * 5 + x is below rate / 8, with x varying
                    // fastest; state is indexed [x][y].
                    if ((Integer.parseInt("0") != 0 ? i7 : (i6 * 5) + i7) < this.rate / 8) {
                        long j = this.state[i7][i6];
                        // Emits each lane low byte first and stops mid-lane once result is full.
                        for (int i8 = 0; i8 < 8 && i5 < this.offset / 8; i8++) {
                            byte[] bArr3 = this.result;
                            int i9;
                            int i10;
                            int i11;
                            if (Integer.parseInt("0") != 0) {
                                i9 = 14;
                                i10 = 1;
                                i11 = 1;
                            } else {
                                i11 = (int) j;
                                i9 = 9;
                                i10 = i5;
                            }
                            if (i9 != 0) {
                                bArr3[i10] = (byte) i11;
                                i5++;
                            }
                            j >>= 8;
                        }
                    }
                }
            }
            bArr2 = new byte[this.rate];
        }
        return this.result;
    }
}

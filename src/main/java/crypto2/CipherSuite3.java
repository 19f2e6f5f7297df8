package crypto2;

public class CipherSuite3 extends AbstractCurveAlgorithm {
    public CipherSuite3() {
        this.ivSizeRanges = new IntTriple[] {
            new IntTriple(128, 128, 0)};
        this.blockSizeRanges = new IntTriple[] {
            new IntTriple(64, 64, 0)};
        this.blockSize = 64;
        this.keySize = 64;
        this.ivSize = 128;
        this.tagSize = 1;
        this.padding = 1;
    }

    public static short readShort(byte[] buf, int off) {
        return (short)((buf[off]<<8)&0xff00 | (buf[off+1])&0xff);
    }

    public static void writeShort(short val, byte[] buf, int off) {
        buf[off] = (byte)(val >>> 8);
        buf[off+1] = (byte)(val);
    }

    public static void expandKey(byte[] key, short[] k) {
        for(int i=0; i < k.length; i++) {
            if (i < key.length/2)
                k[i] = readShort(key, i*2);
            else {
                int k1 = (i+1) % 8 != 0 ? i-7 : i-15;
                int k2 = (i+2) % 8 < 2 ? i-14 : i-6;
                k[i] = (short)((((k[k1]&0xffff) << 9) | (((k[k2] & 0xffff) >>> 7)))&0xffff);
            }
        }
    }

    public static void cryptBlock(byte[] buffer, short[] key) {
        short x1 = readShort(buffer, 0);
        short x2 = readShort(buffer, 2);
        short x3 = readShort(buffer, 4);
        short x4 = readShort(buffer, 6);

        int i=0;
        // eight rounds, six subkeys each; the middle words swap places after every round
        for (int r = 8; r > 0; r--) {
            short a1 = mulMod(x1, key[i++]);
            short a2 = (short)((x2 + key[i++]) & 0xffff);
            short a3 = (short)((x3 + key[i++]) & 0xffff);
            short a4 = mulMod(x4, key[i++]);
            short a5 = mulMod((short)(a1 ^ a3), key[i++]);
            short a6 = mulMod((short)((a5 + (a2 ^ a4)) & 0xffff), key[i++]);
            short a7 = (short)((a6 + a5) & 0xffff);
            x1 = (short)(a1 ^ a6);
            x4 = (short)(a4 ^ a7);
            x3 = (short)(a7 ^ a2);
            x2 = (short)(a3 ^ a6);
        }
        short o1 = mulMod(x1, key[i++]);
        short o2 = (short)((x3 + key[i++]) & 0xffff);
        short o3 = (short)((x2 + key[i++]) & 0xffff);
        short o4 = mulMod(x4, key[i++]);
        writeShort(o1, buffer, 0);
        writeShort(o2, buffer, 2);
        writeShort(o3, buffer, 4);
        writeShort(o4, buffer, 6);
    }

    public static short mulMod(short mulA, short mulB) { //multiplication modulo 65537
        // 0 stands for 65536; both operands are shifted down by one first
        int x = ((mulA & 0xffff) - 1) & 0xffff;
        int y = ((mulB & 0xffff) - 1) & 0xffff;
        int p = x * y + x + y + 1;
        int lo = p & 0xffff;
        int hi = (p >>> 16) & 0xffff;
        return (short)((lo - hi + (lo <= hi ? 1 : 0)) & 0xffff);
    }

    public static short invMod(short a) {
        int t = a & 0xffff;
        int inv = 1;
        int val = 0;
        int divisor = 65537;
        if (t <= 1)
            return a;
        while(true) {
            int mod = divisor % t;
            int div = divisor / t;
            if (mod == 0) {
                if (inv < 0)
                    inv += 65537;
                return (short)(inv & 0xffff);
            }
            divisor = t;
            t = mod;
            int oldInv = inv;
            inv = val - div * inv;
            val = oldInv;
        }
    }

    @Override
    public StreamCipher createEncryptor(byte[] key, byte[] iv) {
        return new EcbEncryptor(key, iv, this.tagSize, this.padding, this.keySize);
    }

    @Override
    public void generateKey() {
        this.setKey(CryptoUtil.randomBytes(this.blockSize / 8));
    }

    @Override
    public StreamCipher createDecryptor(byte[] key, byte[] iv) {
        return new IdeaKeySchedule(key, iv, this.tagSize, this.padding, this.keySize);
    }

    @Override
    public void generateIv() throws FormatException {
        super.setIv(CryptoUtil.randomBytes(this.ivSize / 8));
    }

    @Override
    public void setIv(byte[] iv) throws FormatException {
        super.setIv(iv);
    }
}

/*
 * A growable byte buffer: data holds the bytes, count marks how many are in use, and capacity is
 * the size that reset restores. Writes go through assign or append, which either grow data through
 * ensureCapacity or replace it outright. Reads copy a range out with toByteArray, subArray or
 * copyFrom. The static helpers compare and search plain byte arrays and never touch instance
 * state.
 */
package crypto2;

import app.StringDecoder;

public class ByteBuilder {
    /**
     * Backing array. Only the first count bytes are meaningful, and after growth it can be longer
     * than capacity.
     */
    public byte[] data;
    /**
     * Size that reset allocates when data has drifted from it; it does not cap data.length.
     */
    public int capacity;
    public int count;
    public String charset;

    public ByteBuilder() {
        // The default buffer holds 256 bytes.
        this(256);
    }

    /**
     * Prefix check: true when target is no longer than source and matches its first target.length
     * bytes. An empty target always matches.
     */
    public static boolean startsWith(byte[] source, byte[] target) {
        if (source.length < target.length)
            return false;

        for (int i = 0; i < target.length; i++) {
            if (source[i] != target[i])
                return false;
        }
        return true;
    }

    /**
     * Returns the first j in [start, i) where target occurs, with i = end - target.length + 1, so
     * the whole match must lie before the exclusive end. For example, with source "abcab", target
     * "ab" and end 5, i is 4: start 0 finds 0 and start 1 finds 3. An empty target, or a range too
     * short to hold target, returns -1.
     */
    public static int indexOf(byte[] source, byte[] target, int start, int end) {
        int i = end - target.length + 1;
        if (Integer.parseInt("0") != 0) {
        } else if (target.length == 0 || i < 0)
            return -1;

        byte first = target[0];
        for (int j = start; j < i; j++) {
            if (source[j] != first)
                continue;

            int k = 1;
            for (; k < target.length; k++) {
                if (source[j + k] != target[k])
                    break;
            }
            if (k >= target.length)
                return j;
        }
        return -1;
    }

    /**
     * Either array being null gives false, so two nulls are not equal; differing lengths also give
     * false.
     */
    public static boolean contentEquals(byte[] bf, byte[] af) {
        if (bf == null || af == null || bf.length != af.length) {
            return false;
        }

        for (int i = 0; i < bf.length; i++) {
            if (bf[i] != af[i]) {
                return false;
            }
        }
        return true;
    }

    public ByteBuilder(int capacity) {
        // count starts at zero, so the buffer is empty even though data is preallocated.
        this.data = new byte[capacity];
        this.capacity = capacity;
    }

    /**
     * Empties the buffer. If growth or assign changed the backing array's length, it reallocates
     * data at capacity so the memory from a large write is released.
     */
    public void reset() {
        if (Integer.parseInt("0") != 0) {
        } else
            count = 0;

        if (data.length != capacity) {
            data = new byte[capacity];
        }
    }

    /**
     * Empties the buffer without reallocating, keeping any grown array for reuse; the old bytes
     * stay in data.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Takes effect at once: reset discards the content and reallocates data at the new size unless
     * its length already matches.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        this.reset();
    }

    /**
     * Overwrites the content with len bytes of text starting at start. When data is strictly
     * longer than len the bytes are copied in place; otherwise data becomes the array returned by
     * Base64Utils.sliceBytes.
     */
    public ByteBuilder assign(byte[] text, int start, int len) {
        if (this.data.length > len) {
            System.arraycopy(text, start, this.data, 0, len);
        } else {
            this.data = Base64Utils.sliceBytes(text, start, len);
        }
        this.count = len;
        return ByteBuilder.this;
    }

    public ByteBuilder assign(byte[] a) {
        return this.assign(a, 0, a.length);
    }

    /**
     * An empty buffer takes the assign path, which may adopt a new slice instead of copying into
     * data.
     */
    public ByteBuilder appendOrAssign(byte[] a) {
        return count == 0 ? this.assign(a) : this.append(a);
    }

    public ByteBuilder appendOrAssign(byte[] a, int o, int l) {
        return count == 0 ? this.assign(a, o, l) : this.append(a, o, l);
    }

    public ByteBuilder append(byte[] a) {
        return this.append(a, 0, a.length);
    }

    /**
     * The third argument is an end index, not a length: append(a, 2, 5) copies the three bytes
     * a[2..4]. A null array is ignored.
     */
    public ByteBuilder append(byte[] a, int start, int end) {
        if (a != null) {
            int can = Integer.parseInt("0") != 0 ? 1 : end - start;
            if (Integer.parseInt("0") != 0) {
            } else
                ensureCapacity(can);

            // The ensureCapacity call above guarantees room for count + can bytes before this
            // copy.
            System.arraycopy(a, start, data, count, can);
            count += can;
        }
        return ByteBuilder.this;
    }

    /**
     * Appends whatever bytes Base64Utils.intToBytes produces; their width and order come from that
     * helper.
     */
    public ByteBuilder appendInt(int number) {
        return this.append(Base64Utils.intToBytes(number));
    }

    /**
     * Grows the buffer first, then raises count and stores the byte at the old count.
     */
    public ByteBuilder appendByte(byte b) {

        int can = 1;

        byte[] myData = null;
        if (Integer.parseInt("0") != 0) {
        } else {
            ensureCapacity(can);
            myData = data;
        }

        int myCount = 0;
        int c = 1;
        if (Integer.parseInt("0") != 0) {
        } else
            myCount = count;

        if (Integer.parseInt("0") != 0) {
        } else
            count = myCount + c;
        myData[myCount] = b;
        return ByteBuilder.this;
    }

    /**
     * Removes bytes [start, end) by shifting the tail left over them. A negative start, an empty
     * range or an end past count leaves the buffer unchanged. Example: with count 10, delete(2, 5)
     * moves bytes 5..9 to 2..6 and leaves count at 7.
     */
    public ByteBuilder delete(int start, int end) {
        if (start < 0 || start >= end || end > count)
            return ByteBuilder.this;

        byte[] myData1 = null;
        int myStart1 = 1;
        byte[] myData2 = null;
        int myStart2 = 1;
        int len = 1;
        int myCount;
        if (Integer.parseInt("0") != 0) {
            myCount = 1;
        } else {
            myData1 = data;
            myStart1 = end;
            myData2 = data;
            myStart2 = start;
            len = count - end;
            myCount = count;
        }
        if (Integer.parseInt("0") != 0) {
        } else
            System.arraycopy(myData1, myStart1, myData2, myStart2, len);
        if (Integer.parseInt("0") != 0) {
        } else
            count = myCount - (end - start);

        return this;
    }

    /**
     * Index is not checked against count, so indices from count to data.length - 1 return stale
     * bytes.
     */
    public byte byteAt(int index) {
        return data[index];
    }

    /**
     * Returns a new array of exactly count bytes, so later writes do not change it.
     */
    public byte[] toByteArray() {
        int can = this.count;
        byte[] byteData1;
        ByteBuilder builder;
        if (Integer.parseInt("0") != 0) {
            builder = null;
            byteData1 = null;
        } else {
            byteData1 = new byte[can];
            builder = this;
        }
        System.arraycopy(builder.data, 0, byteData1, 0, this.count);
        return byteData1;
    }

    /**
     * Copies bytes [start, end) of data into a new array. end is not checked against count.
     */
    public byte[] subArray(int start, int end) {
        int can = Integer.parseInt("0") != 0 ? 1 : end - start;

        byte[] byteData1 = null;
        byte[] byteData2 = null;
        if (Integer.parseInt("0") != 0) {
        } else {
            byteData1 = new byte[can];
            byteData2 = this.data;
        }
        int i2 = 1;
        if (Integer.parseInt("0") != 0) {
        } else {
            i2 = start;
        }
        System.arraycopy(byteData2, i2, byteData1, 0, can);
        return byteData1;
    }

    /**
     * Returns everything from pos to the end of the content; copyFrom(2), for example, drops two
     * leading bytes.
     */
    public byte[] copyFrom(int pos) {
        return subArray(pos, count);
    }

    @Override
    public String toString() {
        // Converts only the first count bytes.
        return Base64Utils.newStringRange(data, 0, count);
    }

    /**
     * Decodes the first count bytes using the charset field, which this class never sets, so
     * callers assign it first.
     */
    public String decode() throws ProtocolException {
        int i = 0;
        int i2 = 1;
        if (Integer.parseInt("0") != 0) {
            i2 = 1;
        } else {
            i = 0;
            i2 = count;
        }
        return Base64Utils.newStringCharset(this.data, i, i2, charset);
    }

    /**
     * Grows the array only when count + need exceeds data.length, adding 25% headroom and copying
     * the used bytes. Example: count 250 and need 10 on a 256-byte array gives 260, grown to 325.
     * An allocation failure surfaces as a ProtocolException.
     */
    public final void ensureCapacity(int need) {
        int newLen = Integer.parseInt("0") != 0 ? 1 : count + need;
        if (data.length < newLen) {
            try {
                if (Integer.parseInt("0") != 0) {
                } else
                    newLen += newLen / 4;
                byte[] newData = new byte[newLen];
                System.arraycopy(data, 0, newData, 0, count);
                data = newData;
            } catch (OutOfMemoryError ex) {
                throw new ProtocolException(StringDecoder.decode("Ndpf(aoj|-}\u007fqrw3{`b7w\u007f:vypqmy/", 4));
            }
        }
    }
}

package crypto2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import app.StringDecoder;

public class BerStream {

    public byte[] bytes = Defaults.EMPTY;
    public int pos = 0;
    public int start = 0;

    public int depth = 0;

    public int limit = 0;

    public int tag = 0;
    public int length = 0;

    public boolean indefinite = false;

    public boolean constructed = false;

    public boolean endOfContents = false;

    public int outerTag = 0;

    public ByteArrayOutputStream buffer = null;

    public BerStream parent = null;

    public boolean definiteLength = true;

    /**
     * Set by writeEncoded() from a cursor with a positive position.
     * When positive, encode() writes the outer element with indefinite length.
     */
    public int pendingOffset = 0;

    public Vector markers = new Vector();

    public Vector children = null;

    public BerStream(byte[] data, int expectedTag, BerStream parent) {
        this.bytes = data;
        this.outerTag = expectedTag;
        this.constructed = parent.indefinite;
        this.limit = data.length;
        this.parent = parent;
    }

    public BerStream(byte[] data, int expectedTag) {
        this.bytes = data;
        this.outerTag = expectedTag;
        this.limit = data.length;
    }

    public BerStream(byte[] data) {
        this.bytes = data;
        this.limit = data.length;
    }

    public BerStream() {
        this.buffer = new ByteArrayOutputStream();
    }

    public static int[] parseOid(String oid) {
        int[] n = new int[255];
        int index = 0;

        int i;
        if (Integer.parseInt("0") != 0) {
            i = 1;
            n = null;
        } else {
            i = 0;
        }

        String str = oid;
        int len = str.length();

        while (index < len) {
            while (index < len && !Character.isDigit(str.charAt(index))) {
                index++;
            }

            int start = index;

            while (start < len && Character.isDigit(str.charAt(start))) {
                start++;
            }

            if (index == start) {
                index = start;
            } else {
                n[i++] = (int) Long.parseLong(str.substring(index, start));
                index = start;
            }
        }

        int[] out;
        int[] result = (out = new int[i]);
        System.arraycopy(n, 0, result, 0, i);
        return out;
    }

    public static void writeTagAndLength(ByteArrayOutputStream out, int tag,
            int length) throws IOException {

        out.write(tag);

        if (length < 128) {
            out.write(length);
        } else {
            int numBytes = 0;
            for (int pos = 0; pos < 4; pos++) {
                if ((length >>> pos * 8) != 0) {
                    numBytes = pos + 1;
                }
            }
            out.write(0x80 | numBytes);
            while (numBytes > 0) {
                out.write((length >>> numBytes * 8 - 8) & 0xff);
                numBytes--;
            }
        }
    }


    public static boolean isValidEncoding(byte[] data) {
        return checkEncoding(data, false);
    }

    public static boolean checkEncoding(byte[] data, boolean allowTrailingData) {
        String guard = "0";
        int step;
        int size;
        if (Integer.parseInt("0") != 0) {
            step = 15;
            size = 1;
        } else {
            size = data.length;
            step = 3;
            guard = "11";
        }
        int[] holder;
        String guard1;
        int[] holderRef;
        if (step != 0) {
            holder = new int[1];
            step = 0;
            guard1 = "0";
            holderRef = holder;
        } else {
            step += 9;
            holderRef = null;
            holder = null;
            guard1 = guard;
        }
        if (Integer.parseInt(guard1) != 0) {
            step += 13;
        } else {
            holderRef[0] = 0;
            step += 10;
            guard1 = "11";
        }
        String guard2;
        int[] tagOut;
        if (step != 0) {
            int[] next = new int[1];
            guard2 = "0";
            tagOut = holder;
            holder = next;
            step = 0;
        } else {
            step += 9;
            tagOut = null;
            guard2 = guard1;
        }
        int[] contentStartRef;
        int index;
        if (Integer.parseInt(guard2) != 0) {
            step += 7;
            contentStartRef = null;
            index = 1;
        } else {
            index = 0;
            step += 10;
            guard2 = "11";
            contentStartRef = holder;
        }
        int arraySize;
        String guard3;
        int[] contentStartOut;
        int step2;
        if (step != 0) {
            contentStartRef[index] = 0;
            arraySize = 1;
            guard3 = "0";
            contentStartOut = holder;
            step2 = 0;
        } else {
            step2 = step + 5;
            arraySize = 0;
            contentStartOut = null;
            guard3 = guard2;
        }
        int[] contentEndOut;
        int[] contentEndRef;
        if (Integer.parseInt(guard3) != 0) {
            step2 += 5;
            contentEndOut = null;
            contentEndRef = null;
        } else {
            contentEndRef = new int[arraySize];
            step2 += 7;
            guard3 = "11";
            contentEndOut = contentEndRef;
        }
        if (step2 != 0) {
            contentEndRef[0] = 0;
            step2 = 0;
            guard3 = "0";
        } else {
            step2 += 8;
            contentEndOut = null;
        }
        int[] startOut;
        int[] startRef;
        if (Integer.parseInt(guard3) != 0) {
            step2 += 5;
            startOut = null;
            startRef = null;
        } else {
            startRef = new int[1];
            step2 += 15;
            guard3 = "11";
            startOut = startRef;
        }
        if (step2 != 0) {
            startRef[0] = 0;
            step2 = 0;
            guard3 = "0";
        } else {
            step2 += 11;
        }
        int[] endOut;
        if (Integer.parseInt(guard3) != 0) {
            step2 += 4;
            endOut = startOut;
            startOut = null;
        } else {
            endOut = new int[1];
            step2 += 13;
        }
        int endIndex;
        int[] endRef;
        if (step2 != 0) {
            endIndex = 0;
            endRef = endOut;
        } else {
            endRef = null;
            endIndex = 1;
        }
        endRef[endIndex] = 0;
        if (!parseElement(data, 0, size, tagOut, contentStartOut, contentEndOut, startOut, endOut)) {
            return false;
        }
        if (allowTrailingData) {
            return startOut[0] == 0 && endOut[0] <= size;
        }
        return startOut[0] == 0 && endOut[0] == size;
    }

    public static boolean parseElement(byte[] data, int offset, int end, int[] tagOut,
            int[] contentStartOut, int[] contentEndOut, int[] startOut, int[] endOut) {
        if (offset < 0 || end > data.length || end - offset < 2) {
            return false;
        }
        String guard = "0";
        int step;
        int initialLength;
        if (Integer.parseInt("0") != 0) {
            step = 9;
            initialLength = 1;
        } else {
            initialLength = 0;
            step = 10;
            guard = "6";
        }
        int indefiniteFlag = 0;
        int step2;
        if (step != 0) {
            startOut[0] = offset;
            step2 = 0;
            guard = "0";
        } else {
            step2 = step + 14;
            indefiniteFlag = 1;
        }
        if (Integer.parseInt(guard) != 0) {
            step2 += 10;
        } else {
            tagOut[0] = data[offset++] & 0xff;
            step2 += 11;
            guard = "6";
        }
        byte lengthOctet;
        if (step2 != 0) {
            lengthOctet = data[offset++];
            guard = "0";
        } else {
            lengthOctet = 0;
        }
        int lengthByte;
        if (Integer.parseInt(guard) != 0) {
            lengthByte = 1;
        } else {
            lengthByte = lengthOctet & 0xff;
        }
        // end-of-contents octets
        if (tagOut[0] == 0 && lengthByte == 0) {
            contentStartOut[0] = offset;
            if (Integer.parseInt("0") == 0) {
                contentEndOut[0] = offset;
            }
            endOut[0] = offset;
            return true;
        }
        int contentLength;
        if ((lengthByte & 0x80) > 0) {
            char lengthOfLength;
            if ((lengthOfLength = (char) (lengthByte & ~0x80)) > '\u0004') {
                return false;
            }
            if (lengthOfLength == '\0') {
                indefiniteFlag = 1;
                contentLength = initialLength;
            } else {
                if (lengthOfLength > end - offset) {
                    return false;
                }
                int n = 0;
                contentLength = initialLength;
                while (n < lengthOfLength) {
                    byte next = 8;
                    if (Integer.parseInt("0") == 0) {
                        contentLength <<= next;
                        next = data[offset++];
                    }
                    contentLength = contentLength | next & 0xff;
                    n++;
                }
            }
        } else {
            contentLength = lengthByte;
        }
        if (contentLength < 0) {
            return false;
        }
        contentStartOut[0] = offset;
        if (indefiniteFlag != 0) {
            if ((tagOut[0] & 0x20) == 32) {
                int[] childHolder = new int[1];
                String childGuard = "0";
                int childStep;
                int[] childHolderRef;
                int childIndex;
                if (Integer.parseInt("0") != 0) {
                    childStep = 7;
                    childHolderRef = null;
                    childIndex = 1;
                } else {
                    childIndex = 0;
                    childStep = 13;
                    childGuard = "6";
                    childHolderRef = childHolder;
                }
                String childGuard2;
                int[] childTag;
                int arraySize;
                if (childStep != 0) {
                    childHolderRef[childIndex] = 0;
                    childStep = 0;
                    childGuard2 = "0";
                    childTag = childHolder;
                    arraySize = 1;
                } else {
                    childStep += 5;
                    arraySize = 0;
                    childTag = null;
                    childGuard2 = childGuard;
                }
                int childStep2;
                int[] childContentStart;
                int[] childContentStartRef;
                if (Integer.parseInt(childGuard2) != 0) {
                    childStep2 = childStep + 5;
                    childContentStart = null;
                    childContentStartRef = null;
                } else {
                    childContentStartRef = new int[arraySize];
                    childStep2 = childStep + 3;
                    childGuard2 = "6";
                    childContentStart = childContentStartRef;
                }
                if (childStep2 != 0) {
                    childContentStartRef[0] = 0;
                    childStep2 = 0;
                    childGuard2 = "0";
                } else {
                    childStep2 += 10;
                    childContentStart = null;
                }
                int[] childContentEnd;
                int[] childContentEndRef;
                if (Integer.parseInt(childGuard2) != 0) {
                    childStep2 += 15;
                    childContentEnd = null;
                    childContentEndRef = null;
                } else {
                    childContentEndRef = new int[1];
                    childStep2 += 3;
                    childGuard2 = "6";
                    childContentEnd = childContentEndRef;
                }
                if (childStep2 != 0) {
                    childContentEndRef[0] = 0;
                    childStep2 = 0;
                    childGuard2 = "0";
                } else {
                    childStep2 += 6;
                }
                String childGuard3;
                int[] childStart;
                if (Integer.parseInt(childGuard2) != 0) {
                    childStep2 += 6;
                    childStart = childContentEnd;
                    childContentEnd = null;
                    childGuard3 = childGuard2;
                } else {
                    childStart = new int[1];
                    childStep2 += 4;
                    childGuard3 = "6";
                }
                String childGuard4;
                int startIndex;
                int[] childStartRef;
                if (childStep2 != 0) {
                    childGuard4 = "0";
                    startIndex = 0;
                    childStartRef = childStart;
                    childStep2 = 0;
                } else {
                    childStep2 += 13;
                    startIndex = 1;
                    childStartRef = null;
                    childGuard4 = childGuard3;
                }
                int endSize;
                if (Integer.parseInt(childGuard4) != 0) {
                    childStep2 += 11;
                    childStart = null;
                    endSize = 0;
                } else {
                    childStartRef[startIndex] = 0;
                    endSize = 1;
                    childStep2 += 5;
                    childGuard4 = "6";
                }
                int[] childEnd;
                int[] childEndRef;
                if (childStep2 != 0) {
                    childEnd = new int[endSize];
                    childGuard4 = "0";
                    childEndRef = childEnd;
                } else {
                    childEnd = null;
                    childEndRef = null;
                }
                if (Integer.parseInt(childGuard4) != 0) {
                    childEnd = null;
                } else {
                    childEndRef[0] = 0;
                }
                // walk nested elements until the end-of-contents element
                for (; offset < end && parseElement(data, offset, end, childTag, childContentStart,
                        childContentEnd, childStart, childEnd); offset = childEnd[0]) {
                    if (childTag[0] == 0 && childEnd[0] - childStart[0] == 2) {
                        contentEndOut[0] = childEnd[0] - 2;
                        endOut[0] = childEnd[0];
                        return true;
                    }
                }
                return false;
            }
            for (; offset < end - 1; offset++) {
                byte first = data[offset];
                byte second;
                if (Integer.parseInt("0") != 0) {
                    second = first;
                    first = (byte) 1;
                } else {
                    second = data[offset + 1];
                }
                if ((first & ~0x20) == 0 && (second & ~0x20) == 0) {
                    contentEndOut[0] = offset;
                    endOut[0] = offset + 2;
                    return true;
                }
            }
            return false;
        }
        int contentEnd;
        if (contentLength <= end - offset && (contentEnd = offset + contentLength) <= end) {
            contentEndOut[0] = contentEnd;
            endOut[0] = contentEnd;
            return true;
        }
        return false;
    }



    public void reset() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String guard = "0";
        int step;
        byte[] empty;
        if (Integer.parseInt("0") != 0) {
            step = 9;
            empty = null;
        } else {
            this.buffer = out;
            empty = Defaults.EMPTY;
            step = 5;
            guard = "3";
        }
        if (step != 0) {
            this.bytes = empty;
            step = 0;
            guard = "0";
        } else {
            step += 15;
        }
        if (Integer.parseInt(guard) != 0) {
            step += 14;
        } else {
            this.outerTag = 0;
            step += 9;
            guard = "3";
        }
        if (step != 0) {
            this.parent = null;
            step = 0;
            guard = "0";
        } else {
            step += 15;
        }
        if (Integer.parseInt(guard) != 0) {
            step += 11;
        } else {
            this.pos = 0;
            step += 3;
            guard = "3";
        }
        if (step != 0) {
            this.start = 0;
            step = 0;
            guard = "0";
        } else {
            step += 12;
        }
        if (Integer.parseInt(guard) != 0) {
            step += 4;
        } else {
            this.depth = 0;
            step += 7;
            guard = "3";
        }
        if (step != 0) {
            this.limit = 0;
            guard = "0";
        }
        if (Integer.parseInt(guard) == 0) {
            this.tag = 0;
        }
        this.length = 0;
        this.markers.clear();
    }

    public int getOuterTag() {
        return this.outerTag;
    }

    public int getTag() {
        return this.tag;
    }


    public boolean isAtEnd() throws ProtocolException {
        boolean remaining = hasRemaining();
        return !remaining;
    }


    public boolean hasRemaining() throws ProtocolException {
        int savedPos = this.pos;
        int savedLength;
        if (Integer.parseInt("0") != 0) {
            int oldPos = savedPos;
            savedPos = 1;
            savedLength = oldPos;
        } else {
            savedLength = this.length;
        }
        int savedTag = this.tag;
        boolean result;
        try {
            if (this.pos >= this.limit) {
                result = false;
            } else {
                readHeader();
                if (this.endOfContents) {
                    result = false;
                } else if (this.constructed) {
                    result = true;
                } else {
                    int contentEnd = this.pos;
                    if (Integer.parseInt("0") == 0) {
                        contentEnd += this.length;
                    }
                    result = contentEnd - 1 < this.bytes.length;
                }
            }
        } catch (ProtocolException e) {
            if (e.errorCode != 447) {
                throw e;
            }
            result = false;
        }
        if (Integer.parseInt("0") == 0) {
            this.pos = savedPos;
            savedPos = savedLength;
        }
        this.length = savedPos;
        this.tag = savedTag;
        return result;
    }


    public void compactContent() throws ProtocolException {
        readHeader();
        int offset;
        BerStream self;
        if (Integer.parseInt("0") != 0) {
            offset = 1;
            self = null;
        } else {
            offset = this.pos;
            self = this;
        }
        if (offset + self.length <= this.bytes.length) {
            int size = this.length;
            String guard = "0";
            int step;
            BerStream source;
            byte[] copy;
            if (Integer.parseInt("0") != 0) {
                step = 7;
                source = null;
                copy = null;
            } else {
                copy = new byte[size];
                step = 6;
                guard = "31";
                source = this;
            }
            byte[] sourceBytes;
            int sourcePos;
            int step2;
            String guard2;
            if (step != 0) {
                sourceBytes = source.bytes;
                sourcePos = this.pos;
                step2 = 0;
                guard2 = "0";
            } else {
                step2 = step + 10;
                sourceBytes = null;
                sourcePos = 1;
                guard2 = guard;
            }
            int step3;
            if (Integer.parseInt(guard2) != 0) {
                step3 = step2 + 6;
            } else {
                System.arraycopy(sourceBytes, sourcePos, copy, 0, this.length);
                step3 = step2 + 5;
                guard2 = "31";
            }
            if (step3 != 0) {
                this.bytes = copy;
                step3 = 0;
                guard2 = "0";
            } else {
                step3 += 8;
            }
            BerStream target;
            int newLimit;
            if (Integer.parseInt(guard2) != 0) {
                step3 += 6;
                target = null;
                newLimit = 1;
            } else {
                newLimit = this.length;
                step3 += 8;
                guard2 = "31";
                target = this;
            }
            BerStream startTarget;
            if (step3 != 0) {
                target.limit = newLimit;
                guard2 = "0";
                target = this;
                startTarget = this;
            } else {
                startTarget = null;
            }
            int reset;
            BerStream depthTarget;
            int depthReset;
            if (Integer.parseInt(guard2) != 0) {
                reset = 1;
                depthTarget = null;
                depthReset = 1;
            } else {
                depthReset = 0;
                reset = depthReset;
                depthTarget = this;
            }
            depthTarget.depth = depthReset;
            startTarget.start = reset;
            target.pos = reset;
            return;
        }
        throw new ProtocolException(447, StringDecoder.decode(85, "\u001b9w56(>|9?+!o"));
    }

    public BerStream readNested() throws ProtocolException {
        byte[] content = readContent();
        int contentTag = this.tag;
        return new BerStream(content, contentTag);
    }

    public BerStream readNestedAt(int index) throws ProtocolException {
        skipElements(index);
        byte[] content = readContent();
        int contentTag = this.tag;
        return new BerStream(content, contentTag);
    }

    public int readInteger() throws ProtocolException {
        readHeader();
        if (this.length > 4) {
            for (int i = 0; i < this.length - 4; i++) {
                if (readUnsignedByte() != 0) {
                    throw new ProtocolException(446, StringDecoder.decode("Cuzfx+hhm`tx|t:", 6));
                }
            }
            this.length = 4;
        }
        int offset;
        if ((offset = this.pos) < this.limit) {
            int value;
            if ((this.bytes[offset] & 0xff & 0x80) != 0) {
                value = -1;
            } else {
                value = 0;
            }
            for (int i = 0; i < this.length; i++) {
                int shift = 8;
                int next;
                if (Integer.parseInt("0") != 0) {
                    next = 1;
                } else {
                    value <<= shift;
                    next = readUnsignedByte();
                }
                value |= next;
            }
            return value;
        }
        throw new ProtocolException(447, StringDecoder.decode("Nn\"nkwc'lh~j\"", -96));
    }

    public byte[] readBytesAt(int index) throws ProtocolException {
        skipElements(index);


        return readContent();
    }

    public byte[] readContent() throws ProtocolException {
        readHeader();
        if (!this.indefinite) {
            int contentEnd = this.pos;
            if (Integer.parseInt("0") == 0) {
                contentEnd += this.length;
            }
            if (contentEnd <= this.bytes.length) {
                int size = this.length;
                String guard = "0";
                int step;
                BerStream source;
                byte[] content;
                if (Integer.parseInt("0") != 0) {
                    step = 5;
                    source = null;
                    content = null;
                } else {
                    content = new byte[size];
                    step = 15;
                    guard = "12";
                    source = this;
                }
                byte[] sourceBytes;
                int sourcePos;
                int step2;
                String guard2;
                if (step != 0) {
                    sourceBytes = source.bytes;
                    sourcePos = this.pos;
                    step2 = 0;
                    guard2 = "0";
                } else {
                    step2 = step + 15;
                    sourceBytes = null;
                    sourcePos = 1;
                    guard2 = guard;
                }
                int step3;
                if (Integer.parseInt(guard2) != 0) {
                    step3 = step2 + 11;
                } else {
                    System.arraycopy(sourceBytes, sourcePos, content, 0, this.length);
                    step3 = step2 + 3;
                }
                BerStream target;
                int oldPos;
                if (step3 != 0) {
                    oldPos = this.pos;
                    target = this;
                } else {
                    target = null;
                    oldPos = 1;
                }
                target.pos = oldPos + this.length;
                return content;
            }
            throw new ProtocolException(447, StringDecoder.decode(252, "\u00122~2osg#`drf&"));
        }
        if ((this.tag | 0x20) != 0) {
            int step;
            int headerPos;
            if (Integer.parseInt("0") != 0) {
                step = 13;
                headerPos = 1;
            } else {
                headerPos = this.pos - 2;
                step = 2;
            }
            BerStream inner;
            if (step != 0) {
                // re-read the header and collect the nested segments
                this.pos = headerPos;
                readHeader();
                if (Integer.parseInt("0") != 0) {
                    inner = null;
                } else {
                    inner = new BerStream(this.bytes, this.tag, this);
                }
                inner.pos = this.pos;
                if (!this.indefinite) {
                    inner.limit = this.pos + this.length;
                }
            } else {
                inner = this;
            }
            ByteBuilder builder = new ByteBuilder();
            while (!inner.isAtEnd()) {
                builder.append(inner.readContent());
            }
            if (inner.isAtEnd()) {
                if (inner.constructed) {
                    // skip the end-of-contents octets
                    inner.pos += 2;
                }
                BerStream outer;
                if ((outer = inner.parent) != null) {
                    outer.pos = inner.pos;
                }
                return builder.toByteArray();
            }
            throw new ProtocolException(446, StringDecoder.decode("\u0014 !;'v3=:5?539q", -47));
        }
        throw new ProtocolException(446, StringDecoder.decode(14, "K}b~`3ppux|pt|2"));
    }

    public byte[] readBitString() throws ProtocolException {
        byte[] content = readContent();
        // the first octet holds the number of unused bits
        if (this.length != 0 && content[0] <= 7) {
            if (content.length == 1) {
                return Defaults.EMPTY;
            }
            int size = content.length;
            byte[] bits;
            if (Integer.parseInt("0") != 0) {
                bits = null;
            } else {
                bits = new byte[size - 1];
            }
            System.arraycopy(content, 1, bits, 0, bits.length);
            return bits;
        }
        throw new ProtocolException(446, StringDecoder.decode("Zrsmq$acdgmcek#", 287));
    }

    public String oid() throws ProtocolException {
        int[] arcs = readOidArray();
        StringBuffer text = new StringBuffer();
        int count = arcs.length;
        for (int i = 0; i < count; i++) {
            text.append(arcs[i] & 0xffffffffL);
            if (i < count - 1) {
                text.append('.');
            }
        }
        return text.toString();
    }

    public int[] readOidArray() throws ProtocolException {
        // slot 0 is filled from the first encoded subidentifier at the end
        int count = 1;
        int[] arcs;
        if (Integer.parseInt("0") != 0) {
            arcs = null;
        } else {
            arcs = new int[255];
        }
        readHeader();
        int remaining;
        if ((remaining = this.length) == 0) {
            return new int[]{0};
        }
        while (remaining > 0) {
            int value = 0;
            while (true) {
                if (remaining == 0) {
                    throw new ProtocolException(446, "Truncated object identifier");
                }
                int octet = readUnsignedByte();
                if ((value & 0xfe000000) != 0) {
                    throw new ProtocolException(446, StringDecoder.decode(18, "Wafzd7||ytxtpx:!qvflbbf}cmeh|/d~}3xzxp6"));
                }
                int shift = 7;
                int step;
                int bits;
                int mask;
                if (Integer.parseInt("0") != 0) {
                    step = 6;
                    bits = 1;
                    mask = 256;
                } else {
                    value <<= shift;
                    mask = -129;
                    step = 10;
                    bits = octet;
                }
                if (step != 0) {
                    value += bits & mask;
                } else {
                    value = 1;
                }
                remaining--;
                if ((octet & 0x80) == 0) {
                    if (count != 255) {
                        arcs[count++] = value;
                        break;
                    }
                    throw new ProtocolException(446, StringDecoder.decode(6, "Cuzfx+hhm`tx|t.5[v`VxqUY>iamwf$-42= *cm~.mut|3fpwtp|~5"));
                }
            }
        }
        int[] result = new int[count];
        String guard = "0";
        int step;
        if (Integer.parseInt("0") != 0) {
            result = null;
            step = 7;
        } else {
            System.arraycopy(arcs, 0, result, 0, count);
            step = 8;
            guard = "20";
        }
        int combined;
        if (step != 0) {
            combined = result[1];
            guard = "0";
        } else {
            combined = 1;
        }
        if (Integer.parseInt(guard) != 0) {
            combined = 1;
        } else {
            result[0] = combined / 40;
        }
        result[1] = combined % 40;
        return result;
    }

    public void readHeader() throws ProtocolException {
        if (Integer.parseInt("0") == 0) {
            this.tag = readUnsignedByte();
        }
        if ((this.tag & 0x1f) != 31) {
            int lengthOctet = readUnsignedByte();
            BerStream self;
            BerStream current;
            int lengthByte;
            if (Integer.parseInt("0") != 0) {
                self = null;
                current = null;
                lengthByte = 1;
            } else {
                self = this;
                lengthByte = lengthOctet;
                current = this;
            }
            boolean eoc;
            if ((current.tag & ~0x20) == 0 && (lengthByte & ~0x20) == 0) {
                eoc = true;
            } else {
                eoc = false;
            }
            self.endOfContents = eoc;
            if (!this.endOfContents) {
                if ((lengthByte & 0x80) > 0) {
                    byte lengthOfLength;
                    boolean isIndefinite;
                    if ((lengthOfLength = (byte) (lengthByte & ~0x80)) == 0) {
                        isIndefinite = true;
                    } else {
                        isIndefinite = false;
                    }
                    this.indefinite = isIndefinite;
                    if (this.indefinite) {
                        return;
                    }
                    if (lengthOfLength > 4) {
                        throw new ProtocolException(446, StringDecoder.decode("Xlmos\"gaficagm%", 29));
                    }
                    this.length = 0;
                    for (int i = 0; i < lengthOfLength; i++) {
                        int shifted;
                        if (Integer.parseInt("0") != 0) {
                            shifted = 1;
                        } else {
                            shifted = this.length << 8;
                        }
                        this.length = shifted | readUnsignedByte();
                    }
                } else {
                    this.indefinite = false;
                    this.length = lengthByte;
                }
                if (this.length < 0) {
                    throw new ProtocolException(446, StringDecoder.decode("Pdewk:\u007fy~q{ioe-", 2709));
                }
            }
            return;
        }
        throw new ProtocolException(305, StringDecoder.decode(4, "Qkurxyeyxhj/ft``}zx9"));
    }


    public int readUnsignedByte() throws ProtocolException {
        BerStream self = this;
        if (this.pos < this.limit) {
            byte[] data = this.bytes;
            int index;
            int step;
            if (Integer.parseInt("0") != 0) {
                self = null;
                index = 1;
                step = 10;
            } else {
                index = this.pos;
                step = 11;
            }
            int next;
            if (step != 0) {
                next = index + 1;
            } else {
                index = 1;
                self = null;
                next = 1;
            }
            self.pos = next;
            return data[index] & 0xff;
        }
        throw new ProtocolException(447, StringDecoder.decode(27, "Us=sprd\"geqg)"));
    }

    public void skipElements(int index) throws ProtocolException {
        if (index < this.depth) {
            this.start = 0;
            this.depth = 0;
        }
        this.pos = this.start;
        while (this.depth < index) {
            readHeader();
            String guard = "0";
            int step;
            BerStream self;
            int next;
            if (Integer.parseInt("0") != 0) {
                step = 7;
                self = null;
                next = 1;
            } else {
                next = this.pos;
                step = 15;
                guard = "21";
                self = this;
            }
            if (step != 0) {
                next += this.length;
                guard = "0";
            }
            BerStream counter;
            if (Integer.parseInt(guard) != 0) {
                counter = null;
            } else {
                self.pos = next;
                self = this;
                counter = this;
            }
            self.depth = counter.depth + 1;
        }

        this.start = this.pos;

    }

    public void writeEncoded(ByteCursor cursor) throws ProtocolException {
        int offset;
        if ((offset = cursor.position) > 0) {
            this.pendingOffset = this.buffer.size() + offset;
        }

        try {
            this.buffer.write(cursor.bytes);
            return;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeRaw(byte[] data) throws ProtocolException {
        try {
            this.buffer.write(data);
            return;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeOctetString(byte[] data) throws ProtocolException {
        writeTagged(data, 0x4);
    }

    public void writeInteger(int value) throws ProtocolException {
        writeIntegerValue(value, 0x2);
    }

    public void writeTaggedInt(int tagNumber, int value) {
        if (Integer.parseInt("0") != 0) {
            value = tagNumber;
        } else {
            beginConstructed(tagNumber);
        }
        writeInteger(value);
        endConstructed();
    }

    public void writeNull() throws ProtocolException {
        int nullTag = 5;
        try {
            writeTagAndLength(this.buffer, nullTag, 0);
            return;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeOid(String name) throws ProtocolException {
        writeOidArray(parseOid(name), 6);
    }

    public void writeOidText(String text) throws ProtocolException {
        writeOidArray(parseOid(text), 6);
    }

    public void setSequenceTag() throws ProtocolException {
        int sequenceTag = 0x30;

        this.outerTag = sequenceTag;
    }

    public void writeIntegerValue(int value, int tagNumber) throws ProtocolException {
        int signMask = -8388608;
        int count;
        int top;
        // drop leading octets that only repeat the sign
        for (count = 4; ((top = value & signMask) == 0 || top == signMask) && count > 1; count--, value <<= 8) {
        }
        int byteMask;
        try {
            writeTagAndLength(this.buffer, tagNumber, count);
            byteMask = -16777216;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
        for (; count > 0; count--) {
            ByteArrayOutputStream out = this.buffer;
            int masked;
            if (Integer.parseInt("0") != 0) {
                masked = 1;
            } else {
                masked = value & byteMask;
            }
            byte next = (byte) (masked >>> 24);
            int shift;
            if (Integer.parseInt("0") != 0) {
                value = 1;
                shift = 0;
            } else {
                out.write(next);
                shift = 8;
            }
            value <<= shift;
        }
    }


    public void writeTagged(byte[] data, int tagNumber) throws ProtocolException {
        if (data != null) {
            try {
                ByteArrayOutputStream target = this.buffer;
                int size;
                if (Integer.parseInt("0") != 0) {
                    tagNumber = 1;
                    size = 1;
                } else {
                    size = data.length;
                }
                writeTagAndLength(target, tagNumber, size);
                this.buffer.write(data);
                return;
            } catch (IOException e) {
                throw new ProtocolException(e);
            }
        }
        throw new ProtocolException(445, StringDecoder.decode(63, "Z23-1d ($'-#%+c"));
    }

    public void writeIntegerBytes(byte[] bytes) throws ProtocolException {
        writeIntegerBytesWithTag(bytes, 2);
    }

    public void writeIntegerBytesWithTag(byte[] data, int tagNumber) throws ProtocolException {
        if (data != null) {
            int leadingZero;
            if (data.length > 0 && (data[0] & 0xff) >= 128) {
                leadingZero = 1;
            } else {
                leadingZero = 0;
            }
            try {
                ByteArrayOutputStream target = this.buffer;
                int size = data.length;
                int extra;
                if (leadingZero != 0) {
                    extra = 1;
                } else {
                    extra = 0;
                }
                writeTagAndLength(target, tagNumber, size + extra);
                if (leadingZero != 0) {
                    this.buffer.write(0);
                }
                this.buffer.write(data);
                return;
            } catch (IOException e) {
                throw new ProtocolException(e);
            }
        }
        throw new ProtocolException(445, StringDecoder.decode("Vfgye8|txsywqg/", 2067));
    }

    public void writeUnsignedBytes(byte[] data, int tagNumber) throws ProtocolException {
        if (data != null && data.length != 0) {
            int size = data.length;
            String guard = "0";
            int step;
            byte[] padded;
            if (Integer.parseInt("0") != 0) {
                step = 4;
                padded = null;
            } else {
                padded = new byte[size + 1];
                step = 15;
                guard = "26";
            }
            if (step != 0) {
                padded[0] = 0;
                guard = "0";
            } else {
                padded = null;
            }
            if (Integer.parseInt(guard) == 0) {
                System.arraycopy(data, 0, padded, 1, data.length);
            }
            writeTagged(padded, tagNumber);
            return;
        }
        throw new ProtocolException(445, StringDecoder.decode(-77, "Vfgye8|txsywq'o"));
    }

    public void writeBitString(byte[] data, int tagNumber) throws ProtocolException {
        if (data != null && data.length != 0 && data[0] <= 7) {
            writeTagged(data, tagNumber);
            return;
        }
        throw new ProtocolException(445, StringDecoder.decode("T`a{g6rvzu\u007fusy1", 1681));
    }



    public void writeChild(BerStream child) throws ProtocolException {
        try {
            if (child.outerTag != 0) {
                writeTagAndLength(this.buffer, child.outerTag, child.buffer.size());
            }
            this.buffer.write(child.buffer.toByteArray());
            return;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }

    public byte[] toBytes() {
        ByteCursor cursor = encode();
        return cursor.bytes;
    }

    public ByteCursor encode() throws ProtocolException {
        ByteCursor crs = new ByteCursor();
        if (this.outerTag != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (this.pendingOffset > 0 || !definiteLength) {
                    // Indefinite length: tag, 0x80, content, then the
                    // end-of-contents octets.
                    out.write(this.outerTag);
                    out.write(0x80);
                    crs.position = this.pendingOffset + 2;
                } else {
                    writeTagAndLength(out, this.outerTag, this.buffer.size());
                }
                out.write(this.buffer.toByteArray());
                if (crs.position != 0) out.write(new byte[2]);
                crs.bytes = out.toByteArray();
            } catch (IOException e) {
                throw new ProtocolException(e);
            }
        } else {
            crs.bytes = this.buffer.toByteArray();
            crs.position = this.pendingOffset;
        }
        return crs;
    }

    public void parseChildren() {
        int[] tagOut = new int[1];
        int[] tagRef;
        int tagIndex;
        if (Integer.parseInt("0") != 0) {
            tagRef = null;
            tagIndex = 1;
        } else {
            tagIndex = 0;
            tagRef = tagOut;
        }
        tagRef[tagIndex] = 0;
        String guard = "0";
        int step;
        int[] contentStartRef;
        String guard2;
        int[] contentStartOut;
        if (Integer.parseInt("0") != 0) {
            step = 8;
            contentStartRef = null;
            guard2 = guard;
            contentStartOut = null;
        } else {
            contentStartRef = new int[1];
            step = 15;
            guard2 = "21";
            contentStartOut = contentStartRef;
        }
        if (step != 0) {
            contentStartRef[0] = 0;
            step = 0;
            guard2 = "0";
        } else {
            step += 9;
            contentStartOut = null;
        }
        int[] contentEndOut;
        int[] contentEndRef;
        if (Integer.parseInt(guard2) != 0) {
            step += 14;
            contentEndOut = null;
            contentEndRef = null;
        } else {
            contentEndRef = new int[1];
            step += 9;
            guard2 = "21";
            contentEndOut = contentEndRef;
        }
        if (step != 0) {
            contentEndRef[0] = 0;
            step = 0;
            guard2 = "0";
        } else {
            step += 12;
        }
        String guard3;
        int[] startOut;
        if (Integer.parseInt(guard2) != 0) {
            step += 15;
            startOut = contentEndOut;
            contentEndOut = null;
            guard3 = guard2;
        } else {
            startOut = new int[1];
            step += 14;
            guard3 = "21";
        }
        String guard4;
        int startIndex;
        int[] startRef;
        if (step != 0) {
            guard4 = "0";
            startIndex = 0;
            startRef = startOut;
            step = 0;
        } else {
            step += 8;
            startIndex = 1;
            startRef = null;
            guard4 = guard3;
        }
        int endSize;
        if (Integer.parseInt(guard4) != 0) {
            step += 12;
            startOut = null;
            endSize = 0;
        } else {
            startRef[startIndex] = 0;
            endSize = 1;
            step += 9;
            guard4 = "21";
        }
        int[] endOut;
        int step2;
        int[] endRef;
        if (step != 0) {
            endOut = new int[endSize];
            step2 = 0;
            guard4 = "0";
            endRef = endOut;
        } else {
            step2 = step + 6;
            endOut = null;
            endRef = null;
        }
        if (Integer.parseInt(guard4) != 0) {
            step2 += 8;
            endOut = null;
        } else {
            endRef[0] = 0;
            step2 += 10;
        }
        int offset;
        BerStream self;
        if (step2 != 0) {
            offset = this.pos;
            self = this;
        } else {
            self = null;
            offset = 1;
        }
        if (self.scanElement(offset, this.limit, tagOut, contentStartOut, contentEndOut, startOut, endOut)) {
            if (endOut[0] == this.limit) {
                int parsedTag = tagOut[0];
                int tagValue;
                if (Integer.parseInt("0") != 0) {
                    tagValue = 1;
                } else {
                    this.tag = parsedTag;
                    tagValue = this.tag;
                }
                if ((tagValue & 0x20) == 32) {
                    Vector list = new Vector();
                    int childPos;
                    if (Integer.parseInt("0") != 0) {
                        childPos = 1;
                    } else {
                        this.children = list;
                        childPos = contentStartOut[0];
                    }
                    int contentEnd = contentEndOut[0];
                    for (; childPos < contentEnd; childPos = endOut[0]) {
                        if (!scanElement(childPos, contentEnd, tagOut, contentStartOut, contentEndOut, startOut, endOut)) {
                            throw new ProtocolException(446, StringDecoder.decode(18, "\\|4xye}9~zh|0"));
                        }
                        BerStream child = new BerStream(Base64Utils.subarray(this.bytes, startOut[0], endOut[0] - startOut[0]));
                        int step3;
                        if (Integer.parseInt("0") != 0) {
                            child = null;
                            step3 = 8;
                        } else {
                            child.tag = tagOut[0];
                            step3 = 2;
                        }
                        if (step3 != 0) {
                            this.children.add(child);
                        }
                    }
                }
                return;
            }
            throw new ProtocolException(446, StringDecoder.decode(5, "Qih(d\u007fhd-jndp<"));
        }
        throw new ProtocolException(446, StringDecoder.decode(2205, "Sq?mnpf$agsi'"));
    }



    public void parseAll() {
        parseChildren();
        for (int i = 0; i < this.childCount(); i = i + 1)
            this.getChild(i).parseAll();
    }

    public int childCount() {
        Vector list;
        return (list = this.children) == null ? 0 : list.size();
    }

    public BerStream getChild(int index) {
        return (BerStream) this.children.get(index);
    }

    public BerStream findChildByTag(int tagNumber) {
        for (int i = 0; i < this.childCount(); i = i + 1) {
            if (this.getChild(i).tag == tagNumber)
                return this.getChild(i);
        }

        return null;
    }


    public void beginConstructed(int tagNumber) {
        int mark = this.buffer.size();
        this.markers.add(Integer.valueOf(mark));
        try {
            // tag plus a placeholder length octet, patched by closeConstructed()
            ByteArrayOutputStream out = this.buffer;
            int step;
            byte[] header;
            byte[] headerRef;
            if (Integer.parseInt("0") != 0) {
                step = 4;
                header = null;
                headerRef = null;
            } else {
                headerRef = new byte[2];
                step = 9;
                header = headerRef;
            }
            int index;
            byte tagByte;
            if (step != 0) {
                index = 0;
                tagByte = (byte) tagNumber;
            } else {
                index = 1;
                tagByte = 0;
            }
            headerRef[index] = tagByte;
            header[1] = -128;
            out.write(header);
            return;
        } catch (Exception e) {
            throw new ProtocolException(e);
        }
    }


    public void endConstructed() {
        closeConstructed(false);
    }

    // true leaves the indefinite length and appends the end-of-contents octets;
    // false patches the placeholder with the actual length
    public void closeConstructed(boolean isDefiniteLen) {
        if (this.markers.size() > 0) {
            Vector stack = this.markers;
            String guard = "0";
            int step;
            int mark;
            if (Integer.parseInt("0") != 0) {
                step = 10;
                mark = 1;
            } else {
                mark = (Integer) stack.lastElement();
                step = 6;
                guard = "18";
            }
            Vector target;
            if (step != 0) {
                target = this.markers;
                guard = "0";
            } else {
                target = null;
                mark = 1;
            }
            target.removeElementAt((Integer.parseInt(guard) != 0 ? 1 : this.markers.size()) - 1);
            if (isDefiniteLen) {
                try {
                    ByteArrayOutputStream out = this.buffer;
                    int step2;
                    byte[] eoc;
                    byte[] eocRef;
                    if (Integer.parseInt("0") != 0) {
                        step2 = 15;
                        eoc = null;
                        eocRef = null;
                    } else {
                        eocRef = new byte[2];
                        step2 = 7;
                        eoc = eocRef;
                    }
                    if (step2 != 0) {
                        eocRef[0] = 0;
                    }
                    eoc[1] = 0;
                    out.write(eoc);
                } catch (Exception e) {
                    throw new ProtocolException(e);
                }
            } else {
                int headerSize = 2;
                String guard2 = "0";
                int step2;
                BerStream self;
                int contentStart;
                if (Integer.parseInt("0") != 0) {
                    step2 = 5;
                    self = null;
                    contentStart = 1;
                } else {
                    contentStart = mark + headerSize;
                    step2 = 14;
                    guard2 = "11";
                    self = this;
                }
                String guard3;
                int size;
                if (step2 != 0) {
                    size = self.buffer.size();
                    guard3 = "0";
                    step2 = 0;
                } else {
                    step2 += 14;
                    size = 1;
                    guard3 = guard2;
                }
                int contentLength;
                if (Integer.parseInt(guard3) != 0) {
                    step2 += 8;
                    contentLength = 1;
                } else {
                    contentLength = size - contentStart;
                    step2 += 13;
                }
                ByteArrayOutputStream out;
                if (step2 != 0) {
                    out = this.buffer;
                } else {
                    out = null;
                    contentLength = 1;
                }
                byte[] encoded = out.toByteArray();
                byte[] result;
                if (contentLength < 128) {
                    encoded[mark + 1] = (byte) contentLength;
                    result = encoded;
                } else {
                    // long form: insert the length octets after the header
                    byte[] lengthBytes = new byte[4];
                    int count = 0;
                    while (contentLength > 0) {
                        lengthBytes[3 - count] = (byte) (contentLength & 0xff);
                        contentLength >>= 8;
                        count++;
                    }
                    encoded[mark + 1] = (byte) (count | 0x80);
                    String guard4 = "0";
                    int step3;
                    int baseSize;
                    int extra;
                    if (Integer.parseInt("0") != 0) {
                        step3 = 6;
                        baseSize = 1;
                        extra = 1;
                    } else {
                        baseSize = encoded.length;
                        step3 = 15;
                        guard4 = "11";
                        extra = count;
                    }
                    String guard5;
                    if (step3 != 0) {
                        result = new byte[baseSize + extra];
                        step3 = 0;
                        guard5 = "0";
                    } else {
                        step3 += 7;
                        result = null;
                        guard5 = guard4;
                    }
                    if (Integer.parseInt(guard5) != 0) {
                        step3 += 5;
                    } else {
                        System.arraycopy(encoded, 0, result, 0, mark + 2);
                        step3 += 11;
                    }
                    if (step3 != 0) {
                        System.arraycopy(lengthBytes, 4 - count, result, mark + 2, count);
                    }
                    int contentOffset = mark + 2;
                    System.arraycopy(encoded, contentOffset, result, contentOffset + count, encoded.length - mark - 2);
                }
                this.buffer.reset();
                try {
                    this.buffer.write(result);
                } catch (Exception e) {
                    throw new ProtocolException(e);
                }
            }
            return;
        }
        throw new ProtocolException(445, StringDecoder.decode("\u000f<>q7=7:2>6>z>./1-n", 78));
    }

    public void beginSequence() {
        beginConstructed(48);
    }

    public void finishConstructed() {
        closeConstructed(false);
    }

    public final void writeOidArray(int[] arcs, int tagNumber) throws ProtocolException {
        int count = arcs.length;
        int index;
        int step;
        if (Integer.parseInt("0") != 0) {
            index = 1;
            count = 1;
            step = 4;
        } else {
            index = 0;
            step = 12;
        }
        ByteArrayOutputStream out;
        if (step != 0) {
            out = new ByteArrayOutputStream();
        } else {
            out = null;
        }
        if (count < 2) {
            out.write(0);
            index++;
        } else {
            out.write(arcs[0] * 40 + arcs[1]);
            index += 2;
        }
        while (index < count) {
            int arc = arcs[index++];
            if (arc >= 0 && arc < 127) {
                out.write(arc);
                continue;
            }
            int mask = 127;
            int shift = 0;
            int probe = 127;
            int probeShift = 0;
            while (probe != 0) {
                if ((arc & probe) != 0) {
                    shift = probeShift;
                    mask = probe;
                }
                probe <<= 7;
                probeShift += 7;
            }
            while (mask != 127) {
                // below the four-bit top group, continue with full seven-bit groups
                if (mask == 31457280) {
                    mask = 266338304;
                }
                out.write((arc & mask) >>> shift | 0x80);
                mask >>>= 7;
                shift -= 7;
            }
            out.write(arc & mask);
        }
        byte[] encoded = out.toByteArray();
        try {
            ByteArrayOutputStream target = this.buffer;
            int size;
            if (Integer.parseInt("0") != 0) {
                tagNumber = 1;
                size = 1;
            } else {
                size = encoded.length;
            }
            writeTagAndLength(target, tagNumber, size);
            this.buffer.write(encoded);
            return;
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
    }

    public final boolean scanElement(int offset, int end, int[] tagOut, int[] contentStartOut,
            int[] contentEndOut, int[] startOut, int[] endOut) {
        if (offset < 0 || end > this.bytes.length || end - offset < 2) {
            return false;
        }
        String guard = "0";
        int step;
        int initialLength;
        if (Integer.parseInt("0") != 0) {
            step = 5;
            initialLength = 1;
        } else {
            initialLength = 0;
            step = 2;
            guard = "37";
        }
        int indefiniteFlag = 0;
        int step2;
        if (step != 0) {
            startOut[0] = offset;
            step2 = 0;
            guard = "0";
        } else {
            step2 = step + 4;
            indefiniteFlag = 1;
        }
        if (Integer.parseInt(guard) != 0) {
            step2 += 12;
        } else {
            byte[] source = this.bytes;
            tagOut[0] = source[offset++] & 0xff;
            step2 += 15;
            guard = "37";
        }
        byte[] data;
        int index;
        if (step2 != 0) {
            data = this.bytes;
            guard = "0";
            index = offset;
        } else {
            data = null;
            index = 1;
        }
        byte lengthOctet;
        int mask;
        if (Integer.parseInt(guard) != 0) {
            lengthOctet = 0;
            mask = 256;
        } else {
            offset++;
            lengthOctet = data[index];
            mask = 255;
        }
        int lengthByte = lengthOctet & mask;
        // end-of-contents octets
        if (tagOut[0] == 0 && lengthByte == 0) {
            contentStartOut[0] = offset;
            if (Integer.parseInt("0") == 0) {
                contentEndOut[0] = offset;
            }
            endOut[0] = offset;
            return true;
        }
        int contentLength;
        if ((lengthByte & 0x80) > 0) {
            byte lengthOfLength;
            if ((lengthOfLength = (byte) (lengthByte & ~0x80)) > 4) {
                throw new ProtocolException(446, StringDecoder.decode("Cuzfx+hhm`tx|t:", 6));
            }
            if (lengthOfLength == 0) {
                indefiniteFlag = 1;
                contentLength = initialLength;
            } else {
                if (lengthOfLength > end - offset) {
                    return false;
                }
                int n = 0;
                contentLength = initialLength;
                while (n < lengthOfLength) {
                    int shift = 8;
                    int step3;
                    byte[] source;
                    if (Integer.parseInt("0") != 0) {
                        step3 = 4;
                        source = null;
                    } else {
                        contentLength <<= shift;
                        source = this.bytes;
                        step3 = 10;
                    }
                    byte next;
                    if (step3 != 0) {
                        next = source[offset++];
                    } else {
                        next = 0;
                    }
                    contentLength = contentLength | next & 0xff;
                    n++;
                }
            }
        } else {
            contentLength = lengthByte;
        }
        if (contentLength >= 0) {
            contentStartOut[0] = offset;
            if (indefiniteFlag != 0) {
                if ((tagOut[0] & 0x20) == 32) {
                    int[] childHolder = new int[1];
                    String childGuard = "0";
                    int childStep;
                    int[] childHolderRef;
                    int childIndex;
                    if (Integer.parseInt("0") != 0) {
                        childStep = 12;
                        childHolderRef = null;
                        childIndex = 1;
                    } else {
                        childIndex = 0;
                        childStep = 8;
                        childGuard = "37";
                        childHolderRef = childHolder;
                    }
                    String childGuard2;
                    int[] childTag;
                    int arraySize;
                    if (childStep != 0) {
                        childHolderRef[childIndex] = 0;
                        childStep = 0;
                        childGuard2 = "0";
                        childTag = childHolder;
                        arraySize = 1;
                    } else {
                        childStep += 6;
                        arraySize = 0;
                        childTag = null;
                        childGuard2 = childGuard;
                    }
                    int childStep2;
                    int[] childContentStart;
                    int[] childContentStartRef;
                    if (Integer.parseInt(childGuard2) != 0) {
                        childStep2 = childStep + 10;
                        childContentStart = null;
                        childContentStartRef = null;
                    } else {
                        childContentStartRef = new int[arraySize];
                        childStep2 = childStep + 9;
                        childGuard2 = "37";
                        childContentStart = childContentStartRef;
                    }
                    if (childStep2 != 0) {
                        childContentStartRef[0] = 0;
                        childStep2 = 0;
                        childGuard2 = "0";
                    } else {
                        childStep2 += 11;
                        childContentStart = null;
                    }
                    int[] childContentEnd;
                    int[] childContentEndRef;
                    if (Integer.parseInt(childGuard2) != 0) {
                        childStep2 += 7;
                        childContentEnd = null;
                        childContentEndRef = null;
                    } else {
                        childContentEndRef = new int[1];
                        childStep2 += 14;
                        childGuard2 = "37";
                        childContentEnd = childContentEndRef;
                    }
                    if (childStep2 != 0) {
                        childContentEndRef[0] = 0;
                        childStep2 = 0;
                        childGuard2 = "0";
                    } else {
                        childStep2 += 10;
                    }
                    String childGuard3;
                    int[] childStart;
                    if (Integer.parseInt(childGuard2) != 0) {
                        childStep2 += 15;
                        childStart = childContentEnd;
                        childContentEnd = null;
                        childGuard3 = childGuard2;
                    } else {
                        childStart = new int[1];
                        childStep2 += 14;
                        childGuard3 = "37";
                    }
                    int childStep3;
                    String childGuard4;
                    int startIndex;
                    int[] childStartRef;
                    if (childStep2 != 0) {
                        childStep3 = 0;
                        childGuard4 = "0";
                        startIndex = 0;
                        childStartRef = childStart;
                    } else {
                        childStep2 += 11;
                        startIndex = 1;
                        childStep3 = childStep2;
                        childStartRef = null;
                        childGuard4 = childGuard3;
                    }
                    int endSize;
                    if (Integer.parseInt(childGuard4) != 0) {
                        childStep3 += 9;
                        childStart = null;
                        endSize = 0;
                    } else {
                        childStartRef[startIndex] = 0;
                        endSize = 1;
                        childStep3 += 11;
                        childGuard4 = "37";
                    }
                    int[] childEnd;
                    int[] childEndRef;
                    if (childStep3 != 0) {
                        childEnd = new int[endSize];
                        childGuard4 = "0";
                        childEndRef = childEnd;
                    } else {
                        childEnd = null;
                        childEndRef = null;
                    }
                    if (Integer.parseInt(childGuard4) != 0) {
                        childEnd = null;
                    } else {
                        childEndRef[0] = 0;
                    }
                    // walk nested elements until the end-of-contents element
                    for (; offset < end && scanElement(offset, end, childTag, childContentStart,
                            childContentEnd, childStart, childEnd); offset = childEnd[0]) {
                        if (childTag[0] == 0 && childEnd[0] - childStart[0] == 2) {
                            contentEndOut[0] = childEnd[0] - 2;
                            endOut[0] = childEnd[0];
                            return true;
                        }
                    }
                    return false;
                }
                for (; offset < end - 1; offset++) {
                    byte[] current = this.bytes;
                    String guard2 = "0";
                    int step3;
                    byte first;
                    if (Integer.parseInt("0") != 0) {
                        step3 = 15;
                        first = 1;
                    } else {
                        first = current[offset];
                        step3 = 6;
                        guard2 = "37";
                    }
                    byte[] following;
                    int at;
                    if (step3 != 0) {
                        following = this.bytes;
                        guard2 = "0";
                        at = offset;
                    } else {
                        following = null;
                        at = 1;
                    }
                    byte second;
                    if (Integer.parseInt(guard2) != 0) {
                        second = 0;
                    } else {
                        second = following[at + 1];
                    }
                    if ((first & ~0x20) == 0 && (second & ~0x20) == 0) {
                        contentEndOut[0] = offset;
                        endOut[0] = offset + 2;
                        return true;
                    }
                }
                return false;
            }
            int contentEnd;
            if (contentLength <= end - offset && (contentEnd = offset + contentLength) <= end) {
                contentEndOut[0] = contentEnd;
                endOut[0] = contentEnd;
                return true;
            }
            return false;
        }
        throw new ProtocolException(446, StringDecoder.decode("\u0002:;%9l)+,?5;=3{", 71));
    }
}

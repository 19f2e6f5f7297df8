package crypto2;

import java.nio.charset.StandardCharsets;

/**
 * Growable buffer of bytes that is also read and written as text (UTF-8). Components keep their
 * properties, keys and paths in it.
 */
public class TextBuffer {
    public byte[] data;
    public int count;

    public TextBuffer() {
        this.data = new byte[16];
        this.count = 0;
    }

    public int length() {
        return count;
    }

    public int size() {
        return count;
    }

    public void clear() {
        count = 0;
    }

    /** Empties the buffer and gives back its storage. */
    public void reset() {
        data = new byte[16];
        count = 0;
    }

    /** Drops the spare capacity. */
    public void close() {
        if (data.length != count) {
            byte[] copy = new byte[count];
            System.arraycopy(data, 0, copy, 0, count);
            data = copy;
        }
    }

    public void setLength(int length) {
        if (length < 0)
            length = 0;
        ensure(length);
        for (int i = count; i < length; i++)
            data[i] = 0;
        count = length;
    }

    private void ensure(int need) {
        if (need > data.length) {
            int size = Math.max(need, data.length * 2 + 16);
            byte[] grown = new byte[size];
            System.arraycopy(data, 0, grown, 0, count);
            data = grown;
        }
    }

    public byte[] getBytes() {
        byte[] copy = new byte[count];
        System.arraycopy(data, 0, copy, 0, count);
        return copy;
    }

    public byte[] toBytes() {
        return getBytes();
    }

    public String getText() {
        return new String(data, 0, count, StandardCharsets.UTF_8);
    }

    public String text() {
        return getText();
    }

    public String getValue() {
        return getText();
    }

    @Override
    public String toString() {
        return getText();
    }

    public char charAt(int index) {
        return (char) (data[index] & 0xff);
    }

    public void setText(String value) {
        clear();
        append(value);
    }

    public void setValue(String value) {
        setText(value);
    }

    public void set(String value) {
        setText(value);
    }

    public void set(TextBuffer other) {
        clear();
        append(other);
    }

    public void set(byte[] bytes, int length) {
        clear();
        appendBytes(bytes, length);
    }

    public void setBytes(byte[] bytes) {
        clear();
        add(bytes);
    }

    /** Takes the first length bytes of bytes. */
    public void setBytesUpTo(byte[] bytes, int length) {
        set(bytes, length);
    }

    public void load(byte[] bytes) {
        setBytes(bytes);
    }

    public void copyFrom(byte[] bytes, int length) {
        set(bytes, length);
    }

    public void appendBytes(byte[] bytes, int length) {
        if (bytes == null || length <= 0)
            return;
        ensure(count + length);
        System.arraycopy(bytes, 0, data, count, length);
        count += length;
    }

    public void append(byte[] bytes, int length) {
        appendBytes(bytes, length);
    }

    public void add(byte[] bytes) {
        if (bytes != null)
            appendBytes(bytes, bytes.length);
    }

    public void writeBytes(byte[] bytes) {
        add(bytes);
    }

    public void append(String value) {
        if (value != null)
            add(value.getBytes(StandardCharsets.UTF_8));
    }

    public void appendString(String value) {
        append(value);
    }

    public void append(TextBuffer other) {
        if (other != null)
            appendBytes(other.data, other.count);
    }

    public void appendByte(byte value) {
        ensure(count + 1);
        data[count++] = value;
    }

    public void appendChar(char value) {
        append(String.valueOf(value));
    }

    public void appendInt(int value) {
        append(Integer.toString(value));
    }

    public void appendFormat(String format, Object[] args) {
        append(String.format(format, args));
    }

    /** Replaces every occurrence of target in the text with replacement. */
    public void appendWith(String target, String replacement) {
        if (target == null || target.length() == 0)
            return;
        setText(getText().replace(target, replacement == null ? "" : replacement));
    }

    public boolean contains(String value) {
        return value != null && getText().indexOf(value) >= 0;
    }

    public boolean matches(String value) {
        return value != null && getText().equals(value);
    }

    public boolean matches(byte[] bytes) {
        if (bytes == null || bytes.length != count)
            return false;
        for (int i = 0; i < count; i++) {
            if (data[i] != bytes[i])
                return false;
        }
        return true;
    }
}

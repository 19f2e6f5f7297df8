/*
 * A Vector-backed list of strings whose get never throws: out-of-range or null entries read as an
 * empty string, and getInt turns anything it cannot parse into 0.
 */
package crypto2;

import java.util.Vector;

public class StringList {

    public Vector items;

    public StringList() {
        items = new Vector();
    }

    public String get(int i) {
        if (i < 0 || i >= items.size()) {
            return "";
        } else {
            if (items.elementAt(i) == null) {
                return "";
            } else {
                return items.elementAt(i).toString();
            }
        }
    }

    /**
     * add, truncate and set always return 0, which carries no status.
     */
    public int add(String new_item) {
        items.addElement(new_item);
        return 0;
    }

    // sets the list size
    public int truncate(int new_size) {
        // Growing pads with nulls, which get returns as an empty string; shrinking drops trailing
        // items.
        items.setSize(new_size);
        return 0;
    }

    public int set(int pos, String item) {
        // Unlike get, a position outside the current size throws.
        items.setElementAt(item, pos);
        return 0;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.setSize(0);
    }

    public int getInt(int index) {
        String value = get(index);
        int ret = 0;
        try {
            // Missing, null or non-numeric entries all give 0, and so does a value with a space
            // such as " 5".
            ret = Integer.parseInt(value);
        } catch (Exception ex) {
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        if (items.size() > 0) {
            // Items are joined with commas and no spaces, giving for example [a,b].
            buffer.append(items.elementAt(0).toString());
            for (int i = 1; i < items.size(); i++) {
                buffer.append(",");
                buffer.append(items.elementAt(i).toString());
            }
        }
        buffer.append("]");
        return buffer.toString();
    }
}

/*
 * Keeps a stack of ModeFlags entries with the top entry cached in current. A fallback value stands
 * in for getValue and setValue whenever the stack is empty. push adds an entry only for 0 or 1,
 * and pop removes the top and caches the new top. A pop that empties the stack resets fallback to
 * 4.
 */
package crypto2;

import java.util.Vector;

public class NodeStack {
    public Vector stack;
    public ModeFlags current;
    public int fallback;

    public NodeStack() {
        stack = new Vector();
        current = null;
        fallback = 0;
    }

    public void push(int value) {
        // Any value other than 0 or 1 is ignored and the stack is left unchanged.
        if (value == 0 || value == 1) {
            Vector list = this.stack;
            String marker = "0";
            int phase;
            ModeFlags flags;
            if (Integer.parseInt("0") != 0) {
                phase = 11;
                flags = null;
            } else {
                flags = new ModeFlags(value);
                phase = 7;
                marker = "5";
            }
            NodeStack target;
            if (phase != 0) {
                list.add(flags);
                phase = 0;
                marker = "0";
                target = this;
            } else {
                phase += 14;
                target = null;
            }
            NodeStack self;
            Vector items;
            if (Integer.parseInt(marker) != 0) {
                phase += 6;
                items = null;
                self = null;
            } else {
                items = this.stack;
                phase += 8;
                self = this;
            }
            int size;
            int offset;
            if (phase != 0) {
                size = self.stack.size();
                offset = 1;
            } else {
                size = 1;
                offset = 0;
            }
            // The parsed-constant tests all go the same way, so current becomes the entry just
            // added, which is the last element of stack.
            target.current = (ModeFlags) items.get(size - offset);
        }
    }

    public void pop() {
        if (this.stack.size() > 0) {
            Vector list = this.stack;
            int phase;
            int index;
            if (Integer.parseInt("0") != 0) {
                phase = 12;
                index = 1;
            } else {
                index = this.stack.size();
                phase = 4;
            }
            if (phase != 0) {
                list.removeElementAt(index - 1);
            }
            ModeFlags flags;
            if (this.stack.size() > 0) {
                flags = (ModeFlags) this.stack.get((Integer.parseInt("0") != 0 ? 1 : this.stack.size()) - 1);
            } else {
                flags = null;
            }
            current = flags;
            // fallback becomes 4 only when a pop empties the stack; before any push it is 0.
            if (current == null) {
                fallback = 4;
            }
        }
    }

    /**
     * Needs a current entry: on an empty stack current is null and this throws
     * NullPointerException.
     */
    public void incrementCount() {
        current.start++;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    /**
     * Reads the top entry's limit, or fallback when the stack is empty.
     */
    public int getValue() {
        if (current == null) {
            return fallback;
        }
        return current.limit;
    }

    public void setValue(int value) {
        if (this.current != null) {
            this.current.limit = value;
        } else {
            fallback = value;
        }
    }
}

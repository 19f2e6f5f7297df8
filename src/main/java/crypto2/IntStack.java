/*
 * Stack of ints in a fixed 16-slot array, where size counts used slots and the top is
 * elements[size - 1]; pop returns the top and shrinks size, and peek reads it without changing
 * anything.
 */
package crypto2;

public class IntStack {

    public int[] elements = new int[16];

    public int capacity = 16;

    public int size = 0;

    public int pop() {
        IntStack stack;
        int[] items = this.elements;
        int current;
        if (Integer.parseInt("0") != 0) {
            current = 1;
            stack = null;
        } else {
            stack = this;
            current = this.size;
        }
        int index = current - 1;
        // size is lowered before the array read, so popping an empty stack sets size to -1 and the
        // read of index -1 then throws ArrayIndexOutOfBoundsException.
        stack.size = index;
        return items[index];
    }

    public int peek() {
        return this.elements[this.size - 1];
    }
}

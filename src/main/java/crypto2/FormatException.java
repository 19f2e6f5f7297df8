/*
 * Checked exception carrying only a message string.
 */
package crypto2;

public class FormatException extends Exception {
    public FormatException(String str) {
        super(str);
    }
}

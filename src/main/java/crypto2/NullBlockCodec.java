/*
 * Adds nothing to BytesField, so it behaves exactly like its parent.
 */
package crypto2;

public class NullBlockCodec extends BytesField {
}

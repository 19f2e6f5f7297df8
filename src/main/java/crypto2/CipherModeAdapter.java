/*
 * Declares an empty subclass of BytesField that adds no fields or behaviour.
 */
package crypto2;

public class CipherModeAdapter extends BytesField {
}

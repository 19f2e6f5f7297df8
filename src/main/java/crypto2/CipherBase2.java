/*
 * Subclass of BytesField that adds no members of its own.
 */
package crypto2;

public class CipherBase2 extends BytesField {
}

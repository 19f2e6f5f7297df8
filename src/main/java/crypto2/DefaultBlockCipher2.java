/*
 * Declares a subclass of ObjectIdentifier that adds no members of its own.
 */
package crypto2;

public class DefaultBlockCipher2 extends ObjectIdentifier
{
}

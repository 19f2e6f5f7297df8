/*
 * Declares no members of its own and only extends SslEventListener.
 */
package crypto2;

public interface CipherKey extends SslEventListener{
}

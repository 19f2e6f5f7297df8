/*
 * Subclass of ChainedCoder with no members; all behaviour is inherited.
 */
package crypto2;

public class CipherSpecBase extends ChainedCoder {

}

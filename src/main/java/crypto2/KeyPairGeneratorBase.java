package crypto2;

/**
 * Base of the key-pair generators: the key sizes a generator accepts (ranges in bits) and the
 * size it generates.
 */
public abstract class KeyPairGeneratorBase extends CipherParams {
    /** The accepted key sizes, each a range from first to second bits in steps of third. */
    public IntTriple[] keySizes = null;
    /** The size in bits of the keys to generate. */
    public int keySize = 0;

    /** Generates a key pair; the private part goes into the result only when includePrivate is set. */
    public abstract Block generateKeyPair(boolean includePrivate) throws FormatException;
}

/*
 * Abstract holder for allowed key size ranges and a block size.
 */
package crypto2;

public abstract class CipherParams
{
    public IntTriple[] keySpecs;
    public int blockSize;
}

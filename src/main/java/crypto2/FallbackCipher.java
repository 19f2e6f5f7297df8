package crypto2;

public class FallbackCipher
    extends ChainedCoder
{
}

/*
 * Declares an abstract subtype of AbstractCipherBuilder that adds no members.
 */
package crypto2;

public abstract class AbstractCurveAlgorithm extends AbstractCipherBuilder
{
}

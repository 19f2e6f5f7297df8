/*
 * Accumulator subclass adding no members, so it behaves exactly like Accumulator.
 */
package crypto2;

public class Reserved extends Accumulator {}

/*
 * Adds nothing to TwoByteEncoder and takes all its behavior from it.
 */
package crypto2;

public class BasicPacket extends TwoByteEncoder
{
}

/*
 * Holds two byte arrays, primary and secondary, with no behaviour of its own.
 */
package crypto2;

public class SignatureParts
{
  public byte[] primary;
  public byte[] secondary;
}

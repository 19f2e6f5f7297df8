/*
 * An AbstractHmac fixed to one named algorithm and keyed with the caller's bytes.
 */
package crypto2;

public class DecodedBlock extends AbstractHmac {
  public DecodedBlock(byte[] key) throws 
      FormatException {
    super(app.StringDecoder.decode(
        79, ""), 
        key);
  }
}

/*
 * Wraps a byte array as a tagged element whose tag is always set to 4 and writes it through
 * writeTagged.
 */
package crypto2;

public class BytesField extends TlvElement {
  
  public BytesField() {
    super();
    tag = 4;  
  }
  
  public BytesField(byte[] value) {
    super();
    tag = 4;
    content = value;
  }
    
  @Override
public void encode(BerStream writer) throws ProtocolException {
    writer.writeTagged(content, tag);
  }
}

package crypto2;

public class BytesField extends Asn1Type {
  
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
public void encode(ByteWriter writer) throws ProtocolException {
    writer.writeTagged(content, tag);
  }
}

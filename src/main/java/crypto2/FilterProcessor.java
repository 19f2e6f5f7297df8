package crypto2;

public class FilterProcessor extends BerElement {
  public int counter = 0;
  
  public FilterProcessor() {
    // Universal tag 4, the BER octet string.
    this.typeTag = 4;
  }
  
  public FilterProcessor(Asn1Context context) {
    this.typeTag = 4;
    this.counter = 0;
  }
  
  @Override
  public void encode(BerEncoder out) throws ComponentException {
    if (this.value.length == 0) {
      // empty content is written as an empty constructed element
      BerEncoder node = new BerEncoder();
      node.definiteLength = false;
      // 0x20 sets the constructed bit. Together with indefinite length, this writes an empty value
      // as constructed content.
      node.tag = this.typeTag | 0x20;
      out.write(node.toBytes());
    } else {
      out.writePrimitive(this.value, this.typeTag);
    } 
  }
  
  @Override
  public int parse(byte[] data, int offset) {
    if (this.chunked) {
      while (!this.finished) {
        this.headerRead = false;
        int contentStart = parseHeader(data, offset);
        this.chunked = true;
        if (this.finished)
          break; 
        if (!this.headerRead) {
          this.headerRead = true;
          return offset;
        } 
        if (this.finished)
          break; 
        // Stops when the chunk is not fully present and returns the old offset, so parsing can
        // resume once more data arrives.
        if (this.parsedTag <= 0 || contentStart + this.length >= data.length)
          return offset; 
        // Each chunk's content is appended to the value gathered so far.
        byte[] previous = Utils.copy(this.value);
        this.value = new byte[previous.length + this.length];
        System.arraycopy(previous, 0, this.value, 0, previous.length);
        System.arraycopy(data, contentStart, this.value, previous.length, this.length);
        offset = contentStart + this.length;
      } 
    } else {
      if (!this.headerRead || offset + this.length > data.length)
        return offset; 
      // When the constructed bit is set, the content is a series of nested chunks rather than raw
      // bytes.
      if ((this.parsedTag & 0x20) == 32) {
        // constructed: concatenate the contents of the nested chunks
        int end = offset + this.length;
        while (!this.finished && offset < end) {
          this.headerRead = false;
          int contentStart = parseHeader(data, offset);
          if (this.finished || contentStart > end)
            break; 
          if (!this.headerRead) {
            this.headerRead = true;
            break;
          } 
          if (this.parsedTag <= 0 || contentStart + this.length > data.length)
            break; 
          byte[] previous = Utils.copy(this.value);
          this.value = new byte[previous.length + this.length];
          System.arraycopy(previous, 0, this.value, 0, previous.length);
          System.arraycopy(data, contentStart, this.value, previous.length, this.length);
          offset = contentStart + this.length;
        } 
        this.finished = true;
        // Returns the declared end even when the loop stopped early on a bad or incomplete chunk.
        return end;
      } 
      this.value = Utils.copyRange(data, offset, this.length);
      offset += this.length;
    } 
    return parseRemainder(data, offset);
  }
}

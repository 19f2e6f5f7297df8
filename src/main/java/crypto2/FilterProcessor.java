/*
 * Holds a tag-4 byte-string element. Encoding writes the content under that tag, or an empty
 * constructed element of indefinite length when the content is empty. Decoding accepts primitive,
 * definite-length constructed and indefinite forms, appending each nested chunk's bytes to
 * content. readHeader fills the shared fields (headerRead, complete, rawTag, contentLength) for
 * every chunk it reads.
 */
package crypto2;

public class FilterProcessor extends TlvElement {
  public int counter = 0;
  
  public FilterProcessor() {
    this.tag = 4;
  }
  
  public FilterProcessor(Marker context) {
    this.tag = 4;
    this.counter = 0;
  }
  
  @Override
  public void encode(BerStream out) throws ProtocolException {
    if (this.content.length == 0) {
      // empty content is written as an empty constructed element
      BerStream node = new BerStream();
      node.definiteLength = false;
      // Setting bit 0x20 marks the element constructed, so tag 4 is written as 0x24.
      node.outerTag = this.tag | 0x20;
      out.writeEncoded(node.encode());
    } else {
      out.writeTagged(this.content, this.tag);
    } 
  }
  
  @Override
  public int decodeContent(byte[] data, int offset) {
    // For indefinite length, each pass reads one nested chunk header at offset, and the loop ends
    // once readHeader marks the element complete.
    if (this.indefinite) {
      while (!this.complete) {
        this.headerRead = false;
        int contentStart = readHeader(data, offset);
        this.indefinite = true;
        if (this.complete)
          break; 
        if (!this.headerRead) {
          this.headerRead = true;
          return offset;
        } 
        if (this.complete)
          break; 
        // A non-positive tag, or a chunk reaching the end of data, stops decoding and returns the
        // chunk's start offset.
        if (this.rawTag <= 0 || contentStart + this.contentLength >= data.length)
          return offset; 
        byte[] previous = Base64Utils.copyBytes(this.content);
        this.content = new byte[previous.length + this.contentLength];
        // Content grows by appending the chunk: 3 bytes already held plus a 5-byte chunk give an
        // 8-byte array.
        System.arraycopy(previous, 0, this.content, 0, previous.length);
        System.arraycopy(data, contentStart, this.content, previous.length, this.contentLength);
        offset = contentStart + this.contentLength;
      } 
    } else {
      if (!this.headerRead || offset + this.contentLength > data.length)
        return offset; 
      if ((this.rawTag & 0x20) == 32) {
        // constructed: concatenate the contents of the nested chunks
        int end = offset + this.contentLength;
        while (!this.complete && offset < end) {
          this.headerRead = false;
          int contentStart = readHeader(data, offset);
          if (this.complete || contentStart > end)
            break; 
          if (!this.headerRead) {
            this.headerRead = true;
            break;
          } 
          if (this.rawTag <= 0 || contentStart + this.contentLength > data.length)
            break; 
          byte[] previous = Base64Utils.copyBytes(this.content);
          this.content = new byte[previous.length + this.contentLength];
          System.arraycopy(previous, 0, this.content, 0, previous.length);
          System.arraycopy(data, contentStart, this.content, previous.length, this.contentLength);
          offset = contentStart + this.contentLength;
        } 
        // Whether the loop ended normally or broke early, the element is marked complete and
        // decoding continues after its declared length.
        this.complete = true;
        return end;
      } 
      this.content = Base64Utils.copyRange(data, offset, this.contentLength);
      offset += this.contentLength;
    } 
    return readEndOfContents(data, offset);
  }
}

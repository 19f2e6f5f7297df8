/*
 * Encodes and decodes a tag-48 constructed element whose content is two TwoByteEncoder children,
 * primary then secondary.
 */
package crypto2;

public class ChainedDecoder extends TlvElement {
   public TwoByteEncoder primary = new TwoByteEncoder();
   public TwoByteEncoder secondary = new TwoByteEncoder();

   public ChainedDecoder() {
      this.tag = 48;
   }

   @Override
   public void encode(BerStream out) throws ProtocolException {
      BerStream content = new BerStream();
      if (Integer.parseInt("0") == 0) {
         this.primary.encode(content);
      }
      if (Integer.parseInt("0") == 0) {
         this.secondary.encode(content);
      }
      // Setting the outer tag makes the content stream wrap both children under tag 48 before the
      // bytes go to out.
      content.outerTag = this.tag;
      out.writeEncoded(content.encode());
   }

   @Override
   public int decodeContent(byte[] data, int offset) {
      if (Integer.parseInt("0") != 0) {
         offset = 1;
      } else {
         offset = this.primary.decodeAt(data, offset);
      }
      // If primary stops short, the offset reached so far is returned and secondary is never
      // attempted.
      if (!this.primary.complete) {
         return offset;
      }
      if (Integer.parseInt("0") != 0) {
         offset = 1;
      } else {
         offset = this.secondary.decodeAt(data, offset);
      }
      // The end-of-contents read happens only once both children report complete.
      return !this.secondary.complete ? offset : this.readEndOfContents(data, offset);
   }
}

package crypto2;

public class DataHolder {
   public CertHolder2 source = null;
   public CertConfig state = null;

   public DataHolder(CertHolder2 holder) {
      this.source = holder;
      this.state = new CertConfig();
      // The state is filled from the certificate's TBSCertificate, so the holder must already be decoded.
      HandleConverter.parseBody(this.state, this.source.zeroNode.first);
   }

   public DataHolder(byte[] encoded) {
      this.source = new CertHolder2();
      this.state = new CertConfig();
      // Decoding must come before parsing, because parseBody reads the decoded TBSCertificate.
      this.source.decode(encoded);
      HandleConverter.parseBody(this.state, this.source.zeroNode.first);
   }

   public byte[] toBytes() {
      // A null source gives the shared empty array rather than null.
      return this.source == null ? Defaults.EMPTY : this.source.toBytes();
   }
}

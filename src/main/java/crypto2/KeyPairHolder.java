package crypto2;

import app.StringDecoder;
import java.security.KeyFactory;

public class KeyPairHolder extends KeyPairHolder2 {
  public int parameterId;
  
  public byte[] publicKeyData;
  
  public byte[] privateKeyData;
  
  public String keyLabel;
  
  public KeyPairHolder() {}
  
  public KeyPairHolder(int parameterId, byte[] publicKeyData, byte[] privateKeyData, String keyLabel, String provider) {
    this.parameterId = parameterId;
    this.publicKeyData = publicKeyData;
    this.privateKeyData = privateKeyData;
    this.keyLabel = keyLabel;
    if (this.privateKeyData == null && this.publicKeyData == null) {
      throw new ProtocolException(StringDecoder.decode("Z$\u00051\"d.#>h-+?-m- >%3::02w66z+)?26#a-1d54.>(>.l;/#%4!}", -65));
    } 
    this.keyFlags = 4;
    IntParameterSpec intParameterSpec = new IntParameterSpec(this.parameterId);
    try {
      if (!Base64Utils.isEmptyString(provider)) {
        String algorithm = StringDecoder.decode("\u0004&\u0007\u0017\u0004", 225);
        KeyFactory keyFactory = KeyPairHolder2.createKeyFactory(algorithm, provider);
        if (this.publicKeyData != null)
          this.publicKey = keyFactory.generatePublic(new SealedKeySpec(this.publicKeyData, intParameterSpec)); 
        if (this.privateKeyData != null)
          this.privateKey = keyFactory.generatePrivate(new KeyMaterialSpec(this.privateKeyData, intParameterSpec)); 
      } else {
        if (this.publicKeyData != null)
          this.publicKey = new EncodedPublicKey(this.publicKeyData, intParameterSpec); 
        if (this.privateKeyData != null)
          this.privateKey = new EncodedPrivateKey(this.privateKeyData, this.publicKeyData, this.keyLabel, intParameterSpec); 
      } 
    } catch (Exception exception) {
      throw new ProtocolException(280, StringDecoder.decode("@kpjc(ge\u007f,{ocyusgq5Ss\\J[;wxg?d`vb*", 3));
    } 
  }
  
  public static String typeName(int type) {
    if (type == 3)
      return StringDecoder.decode("2*6(688$:=?", -93); 
    if (type == 4)
      return StringDecoder.decode("2*6(688$:=>", 3); 
    return "";
  }
  
  @Override
  public int getKeyLength() {
    if (this.publicKey != null) {
      EncodedPublicKey key = (EncodedPublicKey)this.publicKey;
      return (key.encoded == null) ? 0 : key.encoded.length;
    } 
    if (this.privateKey != null) {
      byte[] keyBytes = ((EncodedPrivateKey)this.privateKey).keyBytes;
      return (keyBytes == null) ? 0 : keyBytes.length;
    } 
    return 0;
  }
}

/*
 * Defines a key store that is initialized with a client session, then holds typed entries by
 * alias. It returns certificates, certificate chains, private and public keys, entry data and
 * decrypted strings for a given alias, and reports its size and alias membership.
 */
package crypto2;

import crypto.DataSource;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface KeyStoreBackend {
  void initialize(ClientSession session) throws Exception;
  
  void setEntry(int type, byte[] data, String alias);
  
  DataSource[] listEntries(String alias);
  
  void setCertificate(X509Certificate certificate);
  
  X509Certificate getCertificate();
  
  Certificate[] getCertificateChain(String alias);
  
  EntryData getEntry(String alias, byte[] data);
  
  PrivateKey getPrivateKey(String alias);
  
  PublicKey getPublicKey(String alias, byte[] data);
  
  String decryptString(String alias, byte[] data);
  
  int size();
  
  boolean containsAlias(String alias);
  
  String getAliasFor(String alias);
}

package crypto2;

/**
 * A certificate entry of a PKCS#12 key store: the certificate, its alias (friendlyName) and its
 * label (localKeyId), as the bag attributes give them.
 */
public class KeyEntry {
    public String alias = "";
    public String label = "";
    public CertHolder2 certHolder = null;
}

package crypto2;

import java.util.Vector;

/**
 * What a certificate store tells about one entry (a certificate and its key): the encoded
 * certificate, its names, validity, fingerprints and extensions (attributes).
 */
public class EntryData {
    /** Alias of the entry in its store. */
    public String alias = "";
    /** The encoded (DER) certificate. */
    public byte[] raw = Defaults.EMPTY;
    /** The certificate's extensions, as NamedData (OID, value, critical). */
    public Vector attributes = new Vector();
    public String notBefore = "";
    public String notAfter = "";
    /** Issuer name, and its RFC 2253 form (alternateIssuer). */
    public String issuer = "";
    public String alternateIssuer = "";
    /** Subject name, and its RFC 2253 form (alternateDescription). */
    public String description = "";
    public String alternateDescription = "";
    /** Algorithm of the certificate's public key. */
    public String keyAlgorithm = "";
    public String authority = "";
    /** Marks the primary certificate of a store. */
    public boolean primary = false;
    public String sha1Fingerprint = "";
    public String md5Fingerprint = "";
    /** Serial number in hex. */
    public String serial = "";
    public String sigAlgName = "";

    public void setRaw(byte[] encoded) {
        this.raw = encoded == null ? Defaults.EMPTY : encoded;
    }
}

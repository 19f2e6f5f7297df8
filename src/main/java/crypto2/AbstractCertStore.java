package crypto2;

import crypto.DataSource;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * Base of the certificate stores, and the store of a single certificate: the store types from 6
 * up hold one X.509 certificate (DER or PEM), given as a file path (types 6, 8, 13, 14, 16, 18)
 * or as the data itself. Subclasses keep key stores (PKCS#12, JKS, PKCS#7 bundles).
 */
public class AbstractCertStore implements KeyStoreBackend {
    /** Entries handed out by getEntry, by alias. */
    public Hashtable entries = new Hashtable();
    /** Type code of the data given to setEntry. */
    public int storeType = 0;
    /** The encoded certificate. */
    public byte[] certBytes = Defaults.EMPTY;
    /** Label (password) given to setEntry. */
    public String label = "";
    /** JCE provider name for the key store; null for the default providers. */
    public String provider = null;
    /** Subject of the last lookup. */
    public String subject = "";
    public X509Certificate certificate = null;

    public void setEntry(int type, byte[] data, String label) {
        this.storeType = type;
        this.label = label;
        this.certificate = null;
        this.entries.clear();
        if (type == 6 || type == 8 || type == 13 || type == 14 || type == 16 || type == 18)
            this.certBytes = CertificateUtils.readFile(Base64Utils.newStringTrimNul(data));
        else
            this.certBytes = Base64Utils.copyBytes(data);
    }

    public X509Certificate getCertificate() {
        if (certificate == null && certBytes != null && certBytes.length > 0)
            certificate = CertificateUtils.parseCertificate(certBytes);
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate[] getCertificateChain(String alias) {
        X509Certificate cert = getCertificate();
        return cert == null ? null : new Certificate[] { cert };
    }

    /** A source (type 9, DER data) for each certificate of the chain. */
    public DataSource[] listEntries(String alias) {
        Certificate[] chain = getCertificateChain(alias);
        if (chain == null)
            return new DataSource[0];
        DataSource[] out = new DataSource[chain.length];
        try {
            for (int i = 0; i < chain.length; i++)
                out[i] = new DataSource(chain[i].getEncoded());
        } catch (Exception e) {
            throw new ProtocolException(e, 272, ProtocolException.describe(e));
        }
        return out;
    }

    /** The key type code of the store; -1 when the caller derives it from the key algorithm. */
    public int size() {
        return getCertificate() != null ? -1 : 0;
    }

    /** The entry of the certificate. */
    public EntryData getEntry(String subjectName, byte[] encoded) {
        this.subject = subjectName;
        EntryData info = entryOf(getCertificate());
        if (info.alias.length() == 0)
            info.alias = info.serial;
        entries.put(info.alias, info);
        return info;
    }

    /** What a certificate tells: encoding, names, validity, fingerprints, extensions. */
    public static EntryData entryOf(X509Certificate cert) {
        EntryData info = new EntryData();
        if (cert == null)
            return info;
        try {
            info.setRaw(cert.getEncoded());
        } catch (Exception e) {
        }
        info.sha1Fingerprint = CertificateUtils.transformToText("SHA-1", info.raw);
        info.md5Fingerprint = CertificateUtils.transformToText("MD5", info.raw);
        info.notBefore = DateTime.formatDate(cert.getNotBefore(), DateTime.DATE_FORMATS[0]);
        info.notAfter = DateTime.formatDate(cert.getNotAfter(), DateTime.DATE_FORMATS[0]);
        java.util.Set oids = cert.getCriticalExtensionOIDs();
        if (oids != null)
            for (Object oid : oids)
                info.attributes.addElement(new NamedData((String) oid, cert.getExtensionValue((String) oid), true));
        oids = cert.getNonCriticalExtensionOIDs();
        if (oids != null)
            for (Object oid : oids)
                info.attributes.addElement(new NamedData((String) oid, cert.getExtensionValue((String) oid), false));
        info.issuer = cert.getIssuerDN().toString();
        info.alternateIssuer = cert.getIssuerX500Principal().getName();
        info.description = cert.getSubjectDN().toString();
        info.alternateDescription = cert.getSubjectX500Principal().getName();
        info.keyAlgorithm = cert.getPublicKey() == null ? "" : cert.getPublicKey().getAlgorithm();
        info.serial = new java.math.BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16);
        info.sigAlgName = cert.getSigAlgName();
        return info;
    }

    /** A lone certificate has no private key. */
    public PrivateKey getPrivateKey(String alias) {
        return null;
    }

    public PublicKey getPublicKey(String alias, byte[] encoded) {
        X509Certificate cert = getCertificate();
        return cert == null ? null : cert.getPublicKey();
    }

    /** The alias of an entry handed out, or empty. */
    public String getAliasFor(String alias) {
        return alias != null && entries.containsKey(alias) ? alias : "";
    }

    /** Whether the store holds a private key for the alias: a lone certificate does not. */
    public boolean containsAlias(String alias) {
        return false;
    }

    /** The public key of the certificate as base64 text of its encoding; empty without one. */
    public String decryptString(String subjectName, byte[] encoded) {
        PublicKey key = getPublicKey(subjectName, encoded);
        return key == null ? "" : Base64Utils.encodeAsciiString(key.getEncoded());
    }

    /** Lists the certificate to the session. */
    public void initialize(ClientSession session) throws Exception {
        X509Certificate cert = getCertificate();
        if (cert == null)
            return;
        EntryData info = entryOf(cert);
        session.addRecord(info.raw, info.issuer, info.description, info.serial, false);
    }

    /** Forgets the certificate and the entries when flag is set. */
    public void clearIfFlagged(boolean flag) {
        if (flag) {
            certificate = null;
            entries.clear();
        }
    }

    /** The subject name of the certificate a key store entry (PKCS#12 certBag) holds. */
    public static String keyNameOf(CertHolder2 holder) {
        return CertificateUtils.parseCertificate(holder.toBytes()).getSubjectDN().toString();
    }

    /** The encoding of the certificate a key store entry holds. */
    public byte[] fingerprintOf(CertHolder2 holder) {
        return holder.toBytes();
    }

    /** The issuer name of the certificate a key store entry holds. */
    public String certChainOf(CertHolder2 holder) {
        return CertificateUtils.parseCertificate(holder.toBytes()).getIssuerDN().toString();
    }

    /** The serial number (hex) of the certificate a key store entry holds. */
    public String keyAlgorithm(CertHolder2 holder) {
        X509Certificate cert = CertificateUtils.parseCertificate(holder.toBytes());
        return new java.math.BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16);
    }

    /** The public key of the certificate a key store entry holds. */
    public PublicKey publicKeyOf(CertHolder2 holder) {
        return CertificateUtils.parseCertificate(holder.toBytes()).getPublicKey();
    }

    /** The certificates of a bundle store (CertNode), in chain order. */
    public java.util.Vector parts = new java.util.Vector();
    /** Subject name and encoding of the certificate getEntry returned last. */
    public String lastName = "";
    public byte[] lastRaw = Defaults.EMPTY;

    /** The encoding (DER) of a certificate. */
    public byte[] encodedOf(CertHolder2 cert) {
        return cert.toBytes();
    }

    /** The subject name (RFC 2253) of a certificate; a chain links it to the issuer name (subjectKeyOf) of the next. */
    public String nameOf(CertHolder2 cert) {
        return CertificateUtils.parseCertificate(encodedOf(cert)).getSubjectX500Principal().getName();
    }

    /** The issuer name (RFC 2253) of a certificate: the subject name of the certificate that signed it. */
    public String subjectKeyOf(CertHolder2 cert) {
        return CertificateUtils.parseCertificate(encodedOf(cert)).getIssuerX500Principal().getName();
    }

    public String issuerOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).issuer;
    }

    public String serialOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).serial;
    }

    public String notBeforeOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).notBefore;
    }

    /** The signature algorithm name of a certificate. */
    public String signatureOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).sigAlgName;
    }

    /** The public key algorithm of a certificate. */
    public String keyOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).keyAlgorithm;
    }

    /** The extensions of a certificate, as NamedData. */
    public java.util.Vector propertiesOf(CertHolder2 cert) {
        return entryOf(CertificateUtils.parseCertificate(encodedOf(cert))).attributes;
    }

    /** Makes a certificate of the store the one getCertificate and the key lookups use. */
    public void markUsed(CertHolder2 cert) {
        this.certBytes = encodedOf(cert);
        this.certificate = CertificateUtils.parseCertificate(this.certBytes);
    }
}

package crypto2;

import crypto.DataSource;
import java.security.MessageDigest;
import java.util.Vector;

/**
 * Base of the JOSE header builders: the certificate parameters of a header. owner is the
 * certificate (with its chain) the header names; lines holds the base64 certificates of the
 * chain, certificateChain the "x5c" array built from them, sha1Thumbprint the "x5t" (SHA-1) and
 * sha256Thumbprint the "x5t#S256" (SHA-256) thumbprint, both base64url.
 */
public class HttpMessage extends AttributeBase {
    public DataSource owner = null;
    public StringList lines = new StringList();
    public String certificateChain = "";
    public TextBuffer sha1Thumbprint = new TextBuffer();
    public TextBuffer sha256Thumbprint = new TextBuffer();

    public void reset() {
        this.lines.clear();
        this.certificateChain = "";
        this.sha1Thumbprint.clear();
        this.sha256Thumbprint.clear();
    }

    public void setCertificateChain(String value) {
        this.certificateChain = value;
    }

    /** Appends the base64url text of data to out. */
    public void encodeInto(byte[] data, TextBuffer out) {
        Utils.encode(data, 0, data.length, out);
    }

    /** The thumbprint of the certificate's DER encoding: SHA-1 for kind 1, SHA-256 for kind 2. */
    public static byte[] digestOf(DataSource cert, int kind) {
        try {
            return MessageDigest.getInstance(kind == 1 ? "SHA-1" : "SHA-256").digest(cert.getRawBytes());
        } catch (Exception e) {
            throw new ProtocolException(e);
        }
    }

    /** Adds the certificate parameters that are set to out (name, value, JSON value type). */
    public void addHeaderParams(Vector out) {
        if (this.certificateChain.length() > 0) {
            MessageRecord.addParam(out, "x5c", this.certificateChain, 1);
        }
        if (this.sha1Thumbprint.length() > 0) {
            MessageRecord.addParam(out, "x5t", this.sha1Thumbprint.getText(), 2);
        }
        if (this.sha256Thumbprint.length() > 0) {
            MessageRecord.addParam(out, "x5t#S256", this.sha256Thumbprint.getText(), 2);
        }
    }
}

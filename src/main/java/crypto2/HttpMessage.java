package crypto2;

import crypto.DataSource;
import java.security.MessageDigest;
import java.util.Vector;

/**
 * Base of the JOSE header builders: the certificate parameters of a header. owner is the
 * certificate (with its chain) the header names; lines holds the base64 certificates of the
 * chain, cacheControl the "x5c" array built from them, acceptLanguage the "x5t" (SHA-1) and
 * ifMatch the "x5t#S256" (SHA-256) thumbprint, both base64url.
 */
public class HttpMessage extends AttributeBase {
    public DataSource owner = null;
    public StringList lines = new StringList();
    public String cacheControl = "";
    public TextBuffer acceptLanguage = new TextBuffer();
    public TextBuffer ifMatch = new TextBuffer();

    public void reset() {
        this.lines.clear();
        this.cacheControl = "";
        this.acceptLanguage.clear();
        this.ifMatch.clear();
    }

    public void setCacheControl(String value) {
        this.cacheControl = value;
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
    public void addStartLines(Vector out) {
        if (this.cacheControl.length() > 0) {
            MessageRecord.addParam(out, "x5c", this.cacheControl, 1);
        }
        if (this.acceptLanguage.length() > 0) {
            MessageRecord.addParam(out, "x5t", this.acceptLanguage.getText(), 2);
        }
        if (this.ifMatch.length() > 0) {
            MessageRecord.addParam(out, "x5t#S256", this.ifMatch.getText(), 2);
        }
    }
}

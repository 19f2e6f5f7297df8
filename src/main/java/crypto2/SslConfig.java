/*
 * Caches an SSL socket factory together with the secured flag and verifier it was set up with, and
 * matches reports whether that cached setup fits a given pair.
 */
package crypto2;

import crypto.DataSource;
import javax.net.ssl.SSLSocketFactory;

public class SslConfig {
    public SSLSocketFactory sf = null;
    public boolean bSecured = false;
    public DataSource verifier = null;

    public SSLSocketFactory getSocketFactory() {
        return this.sf;
    }

    /**
     * The verifier is compared by reference, and an unset factory never matches.
     */
    public boolean matches(boolean isSecured, DataSource verifier) {
        return this.sf != null && this.bSecured == isSecured && this.verifier == verifier;
    }

    public void configure(SSLSocketFactory sf, boolean bSecured, DataSource verifier) throws CloneNotSupportedException {
        this.sf = sf;
        this.bSecured = bSecured;
        this.verifier = verifier;
    }
}

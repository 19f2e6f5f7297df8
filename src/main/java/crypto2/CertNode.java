package crypto2;

/**
 * One certificate of a certificate bundle store: the parsed certificate, the name the store lists
 * it under, and whether it is the primary certificate (extra).
 */
public class CertNode {
    public CertHolder2 cert;
    public String name = "";
    public boolean extra = false;
}

package crypto2;

/**
 * RSA key parts handed to a component directly, instead of through a certificate: while no
 * modulus is set, the component takes the key from its certificate.
 */
public class ByteQueue {
    /** Size setting of the key source (in bits). */
    public int size = 0;
    public Packet key = new Packet();

    public void reset() {
        key = new Packet();
        size = 0;
    }

    /** Whether the key must come from a certificate: no key parts were given. */
    public boolean usesCertificate() {
        return key.modulus == null || key.modulus.length == 0;
    }

    /** Copies the key parts into target: the public ones, and the private ones when withPrivate is set. */
    public void fill(Packet target, boolean withPrivate) {
        target.modulus = key.modulus;
        target.publicExponent = key.publicExponent;
        if (withPrivate) {
            target.privateExponent = key.privateExponent;
            target.primeP = key.primeP;
            target.primeQ = key.primeQ;
            target.primeExponentP = key.primeExponentP;
            target.primeExponentQ = key.primeExponentQ;
            target.crtCoefficient = key.crtCoefficient;
        }
    }
}

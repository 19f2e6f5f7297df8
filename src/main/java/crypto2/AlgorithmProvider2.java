package crypto2;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The default provider: the JCE algorithms of the platform's installed providers. Each list holds
 * the names of one JCA service type that the platform offers, as the JCE spells them and in lower
 * case: public-key engines
 * (prefixConstants), ciphers (paddingConstants), digests (cipherConstants), MACs
 * (digestConstants) and random generators (macConstants).
 */
public class AlgorithmProvider2 extends StorageProvider {
    public List prefixConstants = namesOf("KeyPairGenerator");
    public List paddingConstants = namesOf("Cipher");
    public List cipherConstants = namesOf("MessageDigest");
    public List digestConstants = namesOf("Mac");
    public List macConstants = namesOf("SecureRandom");

    /** The names under which the installed providers offer a service type, also in lower case. */
    public static List namesOf(String serviceType) {
        Vector names = new Vector();
        for (Iterator it = Security.getAlgorithms(serviceType).iterator(); it.hasNext();) {
            String name = (String) it.next();
            names.addElement(name);
            names.addElement(name.toLowerCase());
        }
        return names;
    }

    @Override
    public String getName() {
        Provider[] providers = Security.getProviders();
        return providers.length > 0 ? providers[0].getName() : "";
    }

    @Override
    public CipherParams openStore(String name) throws FormatException {
        String lowerName = name.toLowerCase();
        if (prefixConstants.contains(lowerName))
            return new BlockEngine(lowerName);
        throw new FormatException("unknown public-key algorithm: " + name);
    }

    @Override
    public BufferedTransform openIndex(String name) throws FormatException {
        String lowerName = name.toLowerCase();
        if (cipherConstants.contains(lowerName))
            return new DigestEngine(lowerName, null);
        throw new FormatException("unknown digest: " + name);
    }

    @Override
    public BufferedTransform openCursor(String name) throws FormatException {
        return openIndex(name);
    }

    @Override
    public KeyedParameters openBlob(String name) throws FormatException {
        String lowerName = name.toLowerCase();
        if (digestConstants.contains(lowerName))
            return new HmacEngine(lowerName);
        throw new FormatException("unknown MAC: " + name);
    }

    @Override
    public KeyHolder2 openStream(String name) throws FormatException {
        String lowerName = name.toLowerCase();
        if (macConstants.contains(lowerName))
            return new RandomSource(lowerName);
        throw new FormatException("unknown random generator: " + name);
    }

    @Override
    public AbstractCipherBuilder openFile(String name) throws FormatException {
        String lowerName = name.toLowerCase();
        if (paddingConstants.contains(lowerName))
            return new JceCipherSuite(lowerName, null);
        throw new FormatException("unknown cipher: " + name);
    }
}

/*
 * Holds the process-wide provider in a static field and offers ways to replace it or to build one
 * from a type code. setProvider accepts a ready StorageProvider or a string spec, which selects
 * either the default AlgorithmProvider2 or a ReflectiveHandler. createProvider maps integer codes
 * to concrete subclasses without installing them. Subclasses supply a name and six open methods,
 * each turning a name into its own handle type.
 */
package crypto2;

public abstract class StorageProvider {
    /**
     * Starts as AlgorithmProvider2 and is replaced only through setProvider; every caller sees
     * whichever instance was installed last.
     */
    public static StorageProvider provider = new AlgorithmProvider2();

    public static boolean isLocal() {
        // True only when the current provider is an AlgorithmProvider or a subclass of it, so the
        // default AlgorithmProvider2 gives false unless it extends AlgorithmProvider.
        return provider instanceof AlgorithmProvider;
    }

    /**
     * Arguments of any other type, null included (instanceof fails on null), leave the current
     * provider unchanged.
     */
    public static void setProvider(Object obj) {
        if (obj instanceof StorageProvider) {
            provider = (StorageProvider) obj;
            return;
        }
        if (obj instanceof String) {
            String spec = (String) obj;
            // An empty spec, or one equal to the decoded string ignoring case, restores the
            // default AlgorithmProvider2 instead of building a ReflectiveHandler.
            if (spec == null || spec.length() == 0 || Base64Utils.equalsIgnoreCaseStr(spec, app.StringDecoder.decode("", 3))) {
                provider = new AlgorithmProvider2();
                return;
            }
            try {
                provider = new ReflectiveHandler(spec);
            } catch (Exception e) {
                // Construction failures are wrapped with the original exception kept as the first
                // argument, code 202, and a message from a decoded prefix plus
                // ProtocolException.describe(e); the old provider stays in place.
                throw new ProtocolException(e, 202, app.StringDecoder.decode("", 5) + ProtocolException.describe(e));
            }
        }
    }

    public static StorageProvider createProvider(int type) {
        // 2 gives AlgorithmProvider, 3 gives ProtocolFactory, and any other code, such as 0 or 5,
        // gives AlgorithmProvider2; the static provider is not changed.
        return 2 == type ? new AlgorithmProvider() : 3 == type ? new ProtocolFactory() : new AlgorithmProvider2();
    }

    public abstract String getName();

    public abstract CipherParams openStore(String name) throws FormatException;

    public abstract BufferedTransform openIndex(String name) throws FormatException;

    public abstract BufferedTransform openCursor(String name) throws FormatException;

    public abstract KeyedParameters openBlob(String name) throws FormatException;

    public abstract KeyHolder2 openStream(String name) throws FormatException;

    public abstract AbstractCipherBuilder openFile(String name) throws FormatException;
}

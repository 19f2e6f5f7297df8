package crypto2;

import java.lang.reflect.InvocationTargetException;

/**
 * A provider given by class name: an instance of that class, whose methods of the provider's
 * names (getName, openStore, openIndex, ...) are called by reflection.
 */
public class ReflectiveHandler extends StorageProvider {
    public Object target;

    public ReflectiveHandler(String className) throws Exception {
        this.target = Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Calls the target's method of that name with the algorithm name. */
    public Object call(String method, String name) throws FormatException {
        try {
            if (name == null)
                return target.getClass().getMethod(method).invoke(target);
            return target.getClass().getMethod(method, String.class).invoke(target, name);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof FormatException)
                throw (FormatException) cause;
            throw new ProtocolException(cause, 202, ProtocolException.describe(cause));
        } catch (Exception e) {
            throw new ProtocolException(e, 202, ProtocolException.describe(e));
        }
    }

    @Override
    public String getName() {
        try {
            return (String) call("getName", null);
        } catch (FormatException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public CipherParams openStore(String name) throws FormatException {
        return (CipherParams) call("openStore", name);
    }

    @Override
    public BufferedTransform openIndex(String name) throws FormatException {
        return (BufferedTransform) call("openIndex", name);
    }

    @Override
    public BufferedTransform openCursor(String name) throws FormatException {
        return (BufferedTransform) call("openCursor", name);
    }

    @Override
    public KeyedParameters openBlob(String name) throws FormatException {
        return (KeyedParameters) call("openBlob", name);
    }

    @Override
    public KeyHolder2 openStream(String name) throws FormatException {
        return (KeyHolder2) call("openStream", name);
    }

    @Override
    public AbstractCipherBuilder openFile(String name) throws FormatException {
        return (AbstractCipherBuilder) call("openFile", name);
    }
}

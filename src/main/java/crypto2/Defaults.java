package crypto2;

/**
 * Base of the library's components (sessions, connections, the JWE and transfer
 * components): the monitor their threads synchronise on, the "Name=Value"
 * property interface, and the error event; plus the library-wide switches.
 */
public class Defaults {
    /** An empty byte array. */
    public static final byte[] EMPTY = new byte[0];
    /** When set, classes that have a native (platform) path use it. */
    public static boolean nativeEnabled = false;
    /** When set, random bytes may be drawn (ISO 10126 padding of the block modes). */
    public static boolean randomAvailable = true;
    /** When set, ciphers accept their short legacy key sizes (RC2 from 8 bits). */
    public static boolean fastMode = false;
    /** When set, JCE key factories come from the library's named provider instead of the default one. */
    public static boolean useDefaultProvider = false;
    /** When set, AES key wrap goes through the JCE key-wrap cipher instead of the built-in RFC 3394 loop. */
    public static boolean USE_LEGACY = false;
    /** When set, the RSA and EC public-key operations go through the JCE engine (BlockEngine) instead of the pure-Java ones. */
    public static boolean useOperator = false;
    /** When set, the key stores that the library parses itself (PKCS#12) are left to the platform's key store. */
    public static boolean restricted = false;
    /** When set, RC4 accepts keys from 8 bits instead of 112. */
    public static boolean shortKeys = false;
    /** When cleared, the RC4 cipher spec refuses to make its streams. */
    public static boolean ctrEnabled = true;
    /** Applies the platform's socket and datagram settings (buffer sizes, binding). */
    public static SocketConfigurator target = new RollingSocketFactory();

    /** Whether the system properties hold the named one. */
    public static boolean propertyContains(String name) {
        return name != null && name.length() > 0 && System.getProperties().containsKey(name);
    }

    /** Monitor that the component and its threads synchronise and wait on. */
    public Object lock;

    /** The component's mode flag: 1 when applyFlag last set it, 0 when it cleared it. */
    public int mode = 0;

    public void applyFlag(boolean flag) {
        this.mode = flag ? 1 : 0;
    }

    public Defaults(Object lock) {
        this.lock = lock != null ? lock : new Object();
    }

    /**
     * Returns the named property when {@code property} is bare, else sets it.
     * Subclasses handle their own names and pass the rest here; the base knows none.
     */
    public String handleProperty(ContentDisposition property) throws ProtocolException {
        throw new ProtocolException(101, property.name);
    }

    /** Applies one "Name=Value" setting (or reads one bare "Name") through handleProperty. */
    public String configure(String setting) throws ProtocolException {
        return handleProperty(new ContentDisposition(setting));
    }

    /** Hook called after the component has taken a piece of input; the base does nothing. */
    public void afterInput() {
    }

    /**
     * Event hook: called with a code and a message that the component reports (an error, or in
     * some components progress or a log line); the base does nothing.
     */
    public void onError(int code, String message) {
    }

    /** Reports an error through the error event. */
    public void raiseError(ProtocolException error) {
        onError(error.errorCode, error.getMessage());
    }

    /** Whether the component's worker threads run as daemon threads. */
    public boolean active = true;
    /** When set, the component keeps to the platform's named crypto provider (provider type 2) and refuses what it does not allow. */
    public boolean restrictedMode = false;
    /** Input (head) and output (tail) charsets of the component's text. */
    public StringCodec codec = new StringCodec(true);
    /** Time of the component's last activity, in milliseconds (see refresh). */
    public long lastRefresh = System.currentTimeMillis();
    /** Set by signalTimeout, cleared by refresh. */
    public boolean timedOut = false;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /** Records activity: the component is not idle. */
    public void refresh() {
        this.lastRefresh = System.currentTimeMillis();
        this.timedOut = false;
    }

    /** Called when the component has been idle too long; subclasses close what they hold. */
    public void signalTimeout() {
        this.timedOut = true;
    }

    /** Hook called when the component's state changes; the base does nothing. */
    public void onChange(boolean changed) {
    }

    /** The platform's Java version as a number (8.0 for Java 8 and 1.8, 17.0 for 17; 0 when unknown). */
    public static double R = 0;

    static {
        try {
            String version = System.getProperty("java.specification.version", "0");
            double number = Double.parseDouble(version);
            R = number > 0 && number < 2 ? (number - 1) * 10 : number;
        } catch (NumberFormatException e) {
            R = 0;
        }
    }

    /** When set, a TLS cipher suite is looked up by name only when the suite table knows the name. */
    public static boolean nameTable = false;
    /** When set, the TLS cipher suites are set up for the client side. */
    public static boolean suiteTable = true;

    /** An error kept for the caller's thread, which takes and throws it. */
    public ProtocolException pendingError = null;

    /** Keeps the error for the caller's thread and reports it through the error event. */
    public void reportError(ProtocolException error) {
        this.pendingError = error;
        raiseError(error);
    }

    /** Waits on the lock, which the caller holds, for up to 100 ms. */
    public void awaitTimeout() {
        try {
            this.lock.wait(100L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package app.license;

/**
 * A certificate given to the engine: its store type (99 finds the format itself), the
 * certificate or store, its password and the subject that selects it.
 */
public class CodeResult {
    public int storeType;
    public String store;
    public String password;
    public String subject;

    public CodeResult(int storeType, String store, String password, String subject) {
        this.storeType = storeType;
        this.store = store;
        this.password = password;
        this.subject = subject;
    }
}

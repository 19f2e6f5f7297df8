package app.license;

/**
 * One device-data parameter: its name, its value, its kind and its flag.
 */
public class ConfigEntry {
    public String key;
    public String value;
    public int kind;
    public int flag;

    public ConfigEntry(String key, String value, int kind, int flag) {
        this.key = key;
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }
}

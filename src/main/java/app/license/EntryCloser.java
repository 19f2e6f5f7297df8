package app.license;

/**
 * Wipes a device-data parameter once the SDK no longer needs it.
 */
public class EntryCloser {
    public static void closeEntry(ConfigEntry entry) {
        if (entry != null) {
            entry.key = null;
            entry.value = null;
        }
    }
}

package app.license;

import java.util.ArrayList;

/**
 * The device-data parameters the engine sends.
 */
public class EntryList extends ArrayList<ConfigEntry> {
}

package app.license;

/**
 * One text field of a challenge response; empty until the ACS sends it.
 */
public class ResponseField {
    public String value = "";

    public String getValue() {
        return value;
    }
}

package app.license;

/**
 * An error the engine met while it worked in the background.
 */
public class ErrorEvent {
    public int code;
    public String message;

    public ErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

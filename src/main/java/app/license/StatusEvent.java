package app.license;

/**
 * A status message about a secure connection.
 */
public class StatusEvent {
    public String status;

    public StatusEvent(String status) {
        this.status = status;
    }
}

package app.license;

/**
 * A log line of the engine: its level, its message and the kind of message.
 */
public class ResultEvent {
    public int status;
    public String text;
    public String detail;

    public ResultEvent(int status, String text, String detail) {
        this.status = status;
        this.text = text;
        this.detail = detail;
    }
}

package crypto2;

/**
 * The library's coded error: an unchecked exception with an int error code.
 */
public class ProtocolException extends RuntimeException {
    public int errorCode;

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ProtocolException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof ProtocolException)
            this.errorCode = ((ProtocolException) cause).errorCode;
    }

    public ProtocolException(Throwable cause, String message) {
        super(message, cause);
        if (cause instanceof ProtocolException)
            this.errorCode = ((ProtocolException) cause).errorCode;
    }

    public ProtocolException(Throwable cause, int errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** A one-line description of an exception: its message, or its class name when it has none. */
    public static String describe(Throwable t) {
        if (t == null)
            return "";
        String message = t.getMessage();
        return message != null ? message : t.getClass().getName();
    }
}

package app.license;

/**
 * Error raised by the 3-D Secure protocol engine, with its numeric error code.
 */
public class SslException extends Exception {
    public int errorCode;

    public SslException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SslException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}

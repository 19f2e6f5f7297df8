package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.StringDecoder;
import app.license.SslException;

/**
 * SDK runtime exception built from an SslException's message, error code and cause.
 */
public class WrappedSdkException extends SDKRuntimeException {

    /**
     * @param e the exception to wrap
     */
    public WrappedSdkException(SslException e) {
        super(new RuntimeException(e.getMessage() + StringDecoder.decode("&\\", 6) + e.errorCode + "]", e.getCause()));
    }

    /**
     * @param prefix text placed before the wrapped message
     * @param e      the exception to wrap
     */
    public WrappedSdkException(String prefix, SslException e) {
        super(new RuntimeException(prefix + "\t" + e.getMessage() + StringDecoder.decode("", 203) + e.errorCode + "]", e.getCause()));
    }
}

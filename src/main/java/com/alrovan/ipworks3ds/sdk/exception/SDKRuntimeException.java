package com.alrovan.ipworks3ds.sdk.exception;

/**
 * Unchecked exception thrown when the 3DS SDK meets an internal error at run time.
 */
public class SDKRuntimeException extends RuntimeException {

    /**
     * @param message the error description
     */
    public SDKRuntimeException(String message) {
        super(message);
    }

    /**
     * @param cause the underlying failure
     */
    public SDKRuntimeException(Throwable cause) {
        super(cause);
    }
}

package com.alrovan.ipworks3ds.sdk.exception;

/**
 * Unchecked exception thrown when a 3DS SDK method is called before the SDK is initialized.
 */
public class SDKNotInitializedException extends RuntimeException {

    /**
     * @param message the error description
     */
    public SDKNotInitializedException(String message) {
        super(message);
    }
}

package com.alrovan.ipworks3ds.sdk.exception;

/**
 * Unchecked exception thrown when the 3DS SDK is initialized a second time without a cleanup.
 */
public class SDKAlreadyInitializedException extends RuntimeException {

    public SDKAlreadyInitializedException() {
        super();
    }
}

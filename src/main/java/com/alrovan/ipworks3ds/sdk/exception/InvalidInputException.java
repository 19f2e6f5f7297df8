package com.alrovan.ipworks3ds.sdk.exception;

/**
 * Unchecked exception thrown when a 3DS SDK method is given an invalid parameter.
 */
public class InvalidInputException extends RuntimeException {

    /**
     * @param message the error description
     */
    public InvalidInputException(String message) {
        super(message);
    }

    /**
     * @param message the error description
     * @param cause   the underlying failure
     */
    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.alrovan.ipworks3ds.sdk.event;

/**
 * An EMV 3DS protocol error message, as carried by a ProtocolErrorEvent.
 */
public interface ErrorMessage {

    /**
     * @return the transaction ID the error belongs to
     */
    String getTransactionID();

    /**
     * @return the error code
     */
    String getErrorCode();

    /**
     * @return the error description
     */
    String getErrorDescription();

    /**
     * @return the error details
     */
    String getErrorDetails();
}

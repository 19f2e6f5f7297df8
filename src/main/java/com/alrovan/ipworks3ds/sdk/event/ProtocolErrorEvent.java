package com.alrovan.ipworks3ds.sdk.event;

/**
 * Details of a protocol error in the challenge flow, passed to ChallengeStatusReceiver.protocolError().
 */
public interface ProtocolErrorEvent {

    /**
     * @return the SDK transaction ID
     */
    String getSDKTransactionID();

    /**
     * @return the error message received or produced
     */
    ErrorMessage getErrorMessage();
}

package com.alrovan.ipworks3ds.sdk.event;

/**
 * Details of a challenge flow that completed, passed to ChallengeStatusReceiver.completed().
 */
public interface CompletionEvent {

    /**
     * @return the SDK transaction ID
     */
    String getSDKTransactionID();

    /**
     * @return the transaction status returned by the ACS at the end of the challenge
     */
    String getTransactionStatus();
}

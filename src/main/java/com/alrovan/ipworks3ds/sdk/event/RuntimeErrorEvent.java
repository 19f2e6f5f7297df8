package com.alrovan.ipworks3ds.sdk.event;

/**
 * Details of a run-time error in the challenge flow, passed to ChallengeStatusReceiver.runtimeError().
 */
public interface RuntimeErrorEvent {

    /**
     * @return the error code
     */
    String getErrorCode();

    /**
     * @return the error message
     */
    String getErrorMessage();
}

package com.alrovan.ipworks3ds.sdk;

import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

/**
 * Callback interface the app implements to receive the outcome of a challenge flow.
 */
public interface ChallengeStatusReceiver {

    /**
     * Called when the challenge flow is complete.
     */
    void completed(CompletionEvent completionEvent);

    /**
     * Called when the cardholder cancels the challenge.
     */
    void cancelled();

    /**
     * Called when the challenge flow times out.
     */
    void timedout();

    /**
     * Called when a protocol error occurs in the challenge flow.
     */
    void protocolError(ProtocolErrorEvent protocolErrorEvent);

    /**
     * Called when a run-time error occurs in the challenge flow.
     */
    void runtimeError(RuntimeErrorEvent runtimeErrorEvent);
}

package com.alrovan.ipworks3ds.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

/**
 * A 3DS transaction created by ThreeDS2Service.createTransaction().
 */
public interface Transaction {

    /**
     * The data the 3DS Server sends to the directory server in the authentication request.
     */
    AuthenticationRequestParameters getAuthenticationRequestParameters() throws SDKRuntimeException;

    /**
     * Starts the challenge flow with the ACS; the outcome reaches the receiver.
     *
     * @param timeout the challenge's timeout in minutes, at least 5
     */
    void doChallenge(Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeout)
            throws InvalidInputException;

    /**
     * The processing screen the app shows while it waits for the authentication response.
     */
    ProgressDialog getProgressView(Activity activity) throws InvalidInputException;

    /**
     * Ends the transaction and releases what it holds.
     */
    void close();
}

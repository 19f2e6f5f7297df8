package com.alrovan.ipworks3ds.sdk;

import android.content.Context;

import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKAlreadyInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKNotInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import java.util.List;

/**
 * The main entry point of the 3DS SDK: initialization, warnings and transactions.
 */
public interface ThreeDS2Service {

    /**
     * Initializes the SDK.
     *
     * @param applicationContext    the app context
     * @param configParameters      the configuration parameters
     * @param locale                the locale, or null
     * @param uiCustomization       the challenge screen customization, or null
     * @param clientEventListener   the listener of log and traffic events, or null
     * @param securityEventListener the listener of security events, or null
     */
    void initialize(Context applicationContext, ConfigParameters configParameters, String locale, UiCustomization uiCustomization,
                    ClientEventListener clientEventListener, SecurityEventListener securityEventListener)
            throws InvalidInputException, SDKAlreadyInitializedException, SDKRuntimeException;

    /**
     * Frees the resources the SDK holds.
     *
     * @param applicationContext the app context
     */
    void cleanup(Context applicationContext) throws SDKNotInitializedException;

    /**
     * @return the version of the SDK
     */
    String getSDKVersion() throws SDKNotInitializedException, SDKRuntimeException;

    /**
     * @return the warnings produced by the security checks at initialization
     */
    List<Warning> getWarnings();

    /**
     * Creates a transaction.
     *
     * @param directoryServerID the directory server ID
     * @param messageVersion    the protocol version, or null for the default
     * @return the new transaction
     */
    Transaction createTransaction(String directoryServerID, String messageVersion)
            throws InvalidInputException, SDKNotInitializedException, SDKRuntimeException;
}

package com.alrovan.ipworks3ds.sdk;

/**
 * Callback interface the app implements to be told of the security threats the SDK detects.
 */
public interface SecurityEventListener {

    /**
     * The severity of a detected threat.
     */
    enum Severity {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * The kinds of threat the SDK reports.
     */
    enum SecurityEvent {
        DEBUG_ENABLED,
        ROOT,
        TAMPERED,
        INSTALLED_FROM_UNTRUSTED_STORE,
        HOOK,
        EMULATOR,
        DEBUGGING
    }

    /**
     * Called when a security threat is detected.
     *
     * @param severity      the severity of the threat
     * @param securityEvent the kind of threat
     */
    void alarm(Severity severity, SecurityEvent securityEvent);
}

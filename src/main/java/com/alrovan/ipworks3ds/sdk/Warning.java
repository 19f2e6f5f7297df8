package com.alrovan.ipworks3ds.sdk;

/**
 * A warning produced by the security checks the 3DS SDK runs at initialization.
 */
public interface Warning {

    /**
     * The severity levels of a warning.
     */
    enum Severity {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * @return the warning ID
     */
    String getID();

    /**
     * @return the warning description
     */
    String getMessage();

    /**
     * @return the warning severity
     */
    Severity getSeverity();
}

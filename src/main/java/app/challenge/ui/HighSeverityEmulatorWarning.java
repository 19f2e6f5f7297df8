package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.StringDecoder;

public final class HighSeverityEmulatorWarning implements Warning {

    /**
     * The ID of the warning.
     *
     * @return The warning ID.
     */
    @Override
    public String getID() {
        return StringDecoder.decodeString("", 1377);
    }

    /**
     * The description of the warning.
     *
     * @return The warning description.
     */
    @Override
    public String getMessage() {
        return StringDecoder.decodeString("", 1197);
    }

    /**
     * The severity of the warning.
     *
     * @return The warning severity.
     */
    @Override
    public Warning.Severity getSeverity() {
        return Severity.HIGH;
    }
}

package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.Warning;

import app.StringDecoder;

public final class MediumSeverityDebuggerWarning implements Warning {

    /**
     * The ID of the warning.
     *
     * @return The warning ID.
     */
    @Override
    public String getID() {
        return StringDecoder.decode(86, "");
    }

    /**
     * The description of the warning.
     *
     * @return The warning description.
     */
    @Override
    public String getMessage() {
        return StringDecoder.decodeString("", 42);
    }

    /**
     * The severity of the warning.
     *
     * @return The warning severity.
     */
    @Override
    public Warning.Severity getSeverity() {
        return Severity.MEDIUM;
    }
}

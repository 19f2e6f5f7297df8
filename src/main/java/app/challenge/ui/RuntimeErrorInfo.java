/*
 * Carries a runtime error's code and text as strings for the event getters, built either from
 * given strings or from an SslException.
 */
package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

import app.codec.util.Codec;
import app.license.SslException;

public class RuntimeErrorInfo implements RuntimeErrorEvent {

    public final String errorCode;
    public final String errorText;

    public RuntimeErrorInfo(SslException e) {
        // The exception's errorCode is turned into text through a Codec builder, and the text
        // comes from the exception's message.
        errorCode = Codec.startBuilder("").append(e.errorCode).toString();
        errorText = e.getMessage();
    }

    public RuntimeErrorInfo(String errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getErrorMessage() {
        return this.errorText;
    }
}

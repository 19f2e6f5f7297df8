/*
 * Holds an SDK transaction ID and error details and hands them back unchanged through the protocol
 * error event getters. ErrorInfo must be an ErrorMessage for getErrorMessage to return it.
 */
package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.event.ErrorMessage;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;

public class ProtocolErrorInfo implements ProtocolErrorEvent {

    public String transactionId = "";
    public ErrorInfo errorMessage = null;

    public ProtocolErrorInfo(String transactionId, ErrorInfo errorMessage) {
        this.transactionId = transactionId;
        this.errorMessage = errorMessage;
    }

    @Override
    public String getSDKTransactionID() {
        return this.transactionId;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return this.errorMessage;
    }
}

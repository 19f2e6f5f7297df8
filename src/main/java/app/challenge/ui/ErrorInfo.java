package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.event.ErrorMessage;

import app.StringDecoder;

/**
 * A class encapsulating an error message.
 */
public class ErrorInfo implements ErrorMessage {
    public String transactionId = "";
    public String errorCode = "";
    public String errorDescription = "";
    public String errorDetails = "";

    public ErrorInfo(String transactionId, String errorCode, String errorDescription, String errorDetails) {
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetails = errorDetails;
    }

    /**
     * @return the transactionId
     */
    public String getTransactionID() {
        return transactionId;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the errorDescription
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * @return the errorDetails
     */
    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * @return all four fields formatted into one string
     */
    public String toString() {
        return String.format(StringDecoder.decode(5, ""),
                transactionId, errorCode, errorDescription, errorDetails);
    }
}

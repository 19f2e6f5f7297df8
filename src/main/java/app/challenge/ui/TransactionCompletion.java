package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;

/**
 * Class to pass details of completion of a 3DS transaction.
 * <p/>
 * See the completed() method of ChallengeStatusReceiver.
 */
public class TransactionCompletion implements CompletionEvent {

    public final String transactionId;
    public final String transactionStatus;

    /**
     * Creates a CompletionEvent carrying the transaction Id and status.
     *
     * @param transactionId     - the SDK transaction Id.
     * @param transactionStatus - the transaction status
     */
    public TransactionCompletion(String transactionId, String transactionStatus) {
        this.transactionId = transactionId;
        this.transactionStatus = transactionStatus;
    }

    /**
     * SDK transaction Id
     *
     * @return the transactionId
     */
    @Override
    public String getSDKTransactionID() {
        return transactionId;
    }

    /**
     * Get the 3DS transaction status value returned at completion of the transaction
     *
     * @return string representation of the transaction status value
     */
    @Override
    public String getTransactionStatus() {
        return transactionStatus;
    }
}

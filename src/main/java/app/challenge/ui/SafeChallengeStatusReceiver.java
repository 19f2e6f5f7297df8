package app.challenge.ui;

import app.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

/**
 * Challenge status receiver that forwards every callback to a delegate, when one is set,
 * and logs null pointer failures of the delegate instead of propagating them.
 */
public class SafeChallengeStatusReceiver implements ChallengeStatusReceiver {
    public ChallengeStatusReceiver delegate;

    /**
     * @param receiver the receiver the callbacks are forwarded to; may be null
     */
    public SafeChallengeStatusReceiver(ChallengeStatusReceiver receiver) {
        this.delegate = receiver;
    }

    /**
     * Forwards the completion of the 3DS transaction to the delegate.
     */
    public void completed(CompletionEvent event) {
        try {
            if (delegate != null) delegate.completed(event);
        } catch (NullPointerException e) {
            AppLog.logger.write(e.getMessage());
        }
    }

    /**
     * Forwards the cancellation of the 3DS transaction to the delegate.
     */
    public void cancelled() {
        try {
            if (delegate != null) delegate.cancelled();
        } catch (NullPointerException e) {
            AppLog.logger.write(e.getMessage());
        }
    }

    /**
     * Logs the timeout and forwards it to the delegate.
     */
    public void timedout() {
        AppLog.logger.write(StringDecoder.decode(4, ""));
        try {
            if (delegate != null) delegate.timedout();
        } catch (NullPointerException e) {
            AppLog.logger.write(e.getMessage());
        }
    }

    /**
     * Logs the protocol error message and forwards the event to the delegate.
     */
    public void protocolError(ProtocolErrorEvent event) {
        AppLog logger = AppLog.logger;
        StringBuilder sb = new StringBuilder();
        logger.write(sb.append(StringDecoder.decode("", 104)).
                append(event.getErrorMessage()).toString());
        try {
            if (delegate != null) delegate.protocolError(event);
        } catch (NullPointerException e) {
            AppLog.logger.write(e.getMessage());
        }
    }

    /**
     * Logs the runtime error code and message and forwards the event to the delegate.
     */
    public void runtimeError(RuntimeErrorEvent event) {
        AppLog logger = AppLog.logger;
        StringBuilder sb = new StringBuilder();
        logger.write(sb.append(StringDecoder.decode("", -23)).
                append(event.getErrorCode()).
                append(StringDecoder.decode("", -86)).
                append(event.getErrorMessage()).toString());
        try {
            if (delegate != null) delegate.runtimeError(event);
        } catch (NullPointerException e) {
            AppLog.logger.write(e.getMessage());
        }
    }
}

package app.challenge.ui;

import app.license.SslConnection;
import app.license.SslException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The timeout of a challenge. While it is armed it stands in activeSessions; when it runs and is
 * still armed, it cancels the challenge with the ACS and tells the receiver that the challenge
 * timed out. Disarming it (or the SDK's cleanup, which clears activeSessions) keeps it from firing.
 */
public class ChallengeRunner implements Runnable {
    public static final List<ChallengeRunner> activeSessions = Collections.synchronizedList(new ArrayList<ChallengeRunner>());
    // The challengeCancel indicator of a timeout at the SDK.
    public static final String TIMED_OUT = "08";

    public final SafeChallengeStatusReceiver receiver;
    public final SslConnection engine;

    public ChallengeRunner(SafeChallengeStatusReceiver receiver, SslConnection engine) {
        this.receiver = receiver;
        this.engine = engine;
    }

    public void arm() {
        activeSessions.add(this);
    }

    public boolean disarm() {
        return activeSessions.remove(this);
    }

    @Override
    public void run() {
        if (disarm()) {
            if (engine != null) {
                engine.cancel(TIMED_OUT);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            engine.sendRequest();
                        } catch (SslException ex) {
                            AppLog.logger.writeError(ex.getMessage());
                        }
                    }
                }.start();
            }
            receiver.timedout();
        }
    }
}

package app.challenge.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The timeout of a challenge. While it is armed it stands in activeSessions; when it runs and is
 * still armed, it tells the receiver that the challenge timed out. Disarming it (or the SDK's
 * cleanup, which clears activeSessions) keeps it from firing.
 */
public class ChallengeRunner implements Runnable {
    public static final List<ChallengeRunner> activeSessions = Collections.synchronizedList(new ArrayList<ChallengeRunner>());

    public final SafeChallengeStatusReceiver receiver;

    public ChallengeRunner(SafeChallengeStatusReceiver receiver) {
        this.receiver = receiver;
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
            receiver.timedout();
        }
    }
}

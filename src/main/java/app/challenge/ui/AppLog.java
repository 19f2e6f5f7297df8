package app.challenge.ui;

/**
 * The SDK's own log: its lines go to the app's ClientEventListener through the registry.
 */
public class AppLog {
    public static final AppLog logger = new AppLog();

    public void write(String message) {
        ChallengeRegistry.instance.logMessage(message);
    }

    public void writeError(String message) {
        ChallengeRegistry.instance.logEvent(message);
    }
}

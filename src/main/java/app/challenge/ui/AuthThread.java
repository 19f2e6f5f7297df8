/*
 * Runs the submission of a challenge response off the UI thread, then picks the next screen from
 * the result. It first hands the entered data to the session in one of three ways, chosen by the
 * current state and the HTML flag. It then calls ChallengeActivity.submitChallenge. On failure it
 * reports the error or finishes the activity, then cleans up the session. On success it disables
 * the session and dismisses the progress dialog, then either reports completion or starts the next
 * challenge screen before finishing the activity.
 */
package app.challenge.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.StringDecoder;
import app.license.SslConnection;
import app.license.SslException;

/**
 * Started by ChallengeActivity.startAuthentication after the progress dialog is shown, so every
 * dismissDialog call here has a dialog to close.
 */
public class AuthThread extends Thread {
    public final ChallengeSession challengeSession;
    public final boolean isHtmlPost;
    public final String dataEntryValue;
    public final AppCompatActivity activity;
    public final ChallengeActivity challengeActivity;

    public AuthThread(ChallengeActivity challengeActivity, ChallengeSession challengeSession, boolean isHtmlPost, String dataEntryValue, AppCompatActivity activity) {
        super();
        this.challengeActivity = challengeActivity;
        this.challengeSession = challengeSession;
        this.isHtmlPost = isHtmlPost;
        this.dataEntryValue = dataEntryValue;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Read once and reused below, so the extra added to the next screen's intent matches
            // the branch taken here.
            final boolean isOob = ChallengeState.OOB == StateProvider.getCurrentState();

            // Hand the entered data to the session.
            try {
                if (isOob) {
                    challengeSession.setEnabled(true);
                } else if (isHtmlPost) {
                    challengeSession.sendCommand(StringDecoder.decode("", 97));
                } else {
                    SslConnection connection = challengeSession.engine;
                    // With no engine the entered value is dropped, but submission still goes
                    // ahead.
                    if (connection != null) {
                        connection.setChallengeData(dataEntryValue);
                    }
                }
            } catch (SslException sslExc) {
                // Leaves early without submitting: the session is not disabled and the activity
                // stays open with its buttons disabled.
                ChallengeRegistry.instance.reportRuntimeError(sslExc);
                ChallengeActivity.dismissDialog(challengeActivity);
                return;
            }

            boolean submitted;
            try {
                // On an SslException, submitChallenge has already dismissed the dialog through
                // this handler and told the status receiver; here it just returns false.
                submitted = ChallengeActivity.submitChallenge(challengeActivity.progressDialogDismissHandler);
                if (!submitted) {
                    if (isHtmlPost) {
                        // Result unused.
                        StringDecoder.decode("", 3);
                        String message = StringDecoder.decode("", 108);
                        ChallengeSession logSession = ChallengeRegistry.instance.session;
                        if (logSession != null) {
                            logSession.logEntry(1, message, StringDecoder.decodeIndexed(109, ""));
                        }
                        SafeChallengeStatusReceiver errorReceiver = ChallengeRegistry.instance.getErrorReporter();
                        errorReceiver.runtimeError(new RuntimeErrorInfo(StringDecoder.decode("", 39), StringDecoder.decode("", -17)));
                        // runOnUiThread calls ErrorToastThread.run on the main thread, as Toast
                        // needs; no new thread is started.
                        activity.runOnUiThread(new ErrorToastThread(this));
                    } else {
                        activity.finish();
                    }
                }
            } catch (Throwable throwable) {
                if (isHtmlPost) {
                    try {
                        challengeSession.sendCommand(StringDecoder.decode("", 4));
                    } catch (Exception ignored) {
                    }
                }
                // The same cleanup as the failure and success paths runs before rethrowing. An
                // Exception then reaches the outer catch and is reported; an Error leaves run.
                challengeSession.setEnabled(false);
                throw throwable;
            }

            // The failure was already reported inside the try; this only sends the closing command
            // and disables the session.
            if (!submitted) {
                if (isHtmlPost) {
                    try {
                        challengeSession.sendCommand(StringDecoder.decode("", 333));
                    } catch (Exception ignored) {
                    }
                }
                challengeSession.setEnabled(false);
                return;
            }

            if (isHtmlPost) {
                try {
                    challengeSession.sendCommand(StringDecoder.decode("", 13));
                } catch (Exception ignored) {
                }
            }
            challengeSession.setEnabled(false);
            ChallengeActivity.dismissDialog(challengeActivity);

            boolean completed;
            // A missing engine counts as a completed challenge with an empty status.
            if (challengeSession.engine == null) {
                completed = true;
            } else {
                completed = challengeSession.engine.properties.challengeCompleted;
            }

            if (completed) {
                String threeDsServerTransId = challengeSession.getThreeDsServerTransId();
                String transStatus;
                if (challengeSession.engine == null) {
                    transStatus = "";
                } else {
                    transStatus = challengeSession.engine.properties.transStatus.getValue();
                }
                challengeActivity.notifyCompleted(threeDsServerTransId, transStatus);
            } else {
                // Continue with the next challenge screen.
                Intent intent = StringDecoder.createChallengeIntent(activity);
                if (isOob) {
                    intent.putExtra(StringDecoder.decode("", 4), true);
                }
                // Request code 1; this activity finishes right after, whether the challenge ended
                // or continues.
                activity.startActivityForResult(intent, 1);
            }
            activity.finish();
        } catch (Exception ex) {
            ChallengeRegistry.instance.getErrorReporter().runtimeError(new RuntimeErrorInfo(StringDecoder.decode("", 87), StringDecoder.describeError(ex)));
        }
    }
}

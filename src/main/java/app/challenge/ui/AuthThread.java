package app.challenge.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.StringDecoder;
import app.license.SslConnection;
import app.license.SslException;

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
            final boolean isOob = ChallengeState.OOB == StateProvider.getCurrentState();

            // Hand the entered data to the session.
            try {
                if (isOob) {
                    challengeSession.setBusy(true);
                } else if (isHtmlPost) {
                    challengeSession.config(StringDecoder.decode("", 97));
                } else {
                    SslConnection connection = challengeSession.connection;
                    if (connection != null) {
                        connection.setChallengeData(dataEntryValue);
                    }
                }
            } catch (SslException sslExc) {
                ChallengeRegistry.instance.reportException(sslExc);
                ChallengeActivity.dismissDialog(challengeActivity);
                return;
            }

            boolean submitted;
            try {
                submitted = ChallengeActivity.submitChallenge(challengeActivity.progressDialogDismissHandler);
                if (!submitted) {
                    if (isHtmlPost) {
                        // Result unused.
                        StringDecoder.decode("", 3);
                        String message = StringDecoder.decode("", 108);
                        ChallengeSession logSession = ChallengeRegistry.instance.logSession;
                        if (logSession != null) {
                            logSession.log(1, message, StringDecoder.decodeIndexed(109, ""));
                        }
                        SafeChallengeStatusReceiver errorReceiver = ChallengeRegistry.instance.getStatusReceiver();
                        errorReceiver.runtimeError(new CertHolder(StringDecoder.decode("", 39), StringDecoder.decode("", -17)));
                        activity.runOnUiThread(new ErrorToastThread(this));
                    } else {
                        activity.finish();
                    }
                }
            } catch (Throwable throwable) {
                if (isHtmlPost) {
                    try {
                        challengeSession.config(StringDecoder.decode("", 4));
                    } catch (Exception ignored) {
                    }
                }
                challengeSession.setBusy(false);
                throw throwable;
            }

            if (!submitted) {
                if (isHtmlPost) {
                    try {
                        challengeSession.config(StringDecoder.decode("", 333));
                    } catch (Exception ignored) {
                    }
                }
                challengeSession.setBusy(false);
                return;
            }

            if (isHtmlPost) {
                try {
                    challengeSession.config(StringDecoder.decode("", 13));
                } catch (Exception ignored) {
                }
            }
            challengeSession.setBusy(false);
            ChallengeActivity.dismissDialog(challengeActivity);

            boolean completed;
            if (challengeSession.connection == null) {
                completed = true;
            } else {
                completed = challengeSession.connection.challengeResponse.challengeCompleted;
            }

            if (completed) {
                String threeDsServerTransId = challengeSession.getThreeDsServerTransId();
                String transStatus;
                if (challengeSession.connection == null) {
                    transStatus = "";
                } else {
                    transStatus = challengeSession.connection.challengeResponse.transStatus.getValue();
                }
                challengeActivity.notifyCompleted(threeDsServerTransId, transStatus);
            } else {
                // Continue with the next challenge screen.
                Intent intent = StringDecoder.createChallengeIntent(activity);
                if (isOob) {
                    intent.putExtra(StringDecoder.decode("", 4), true);
                }
                activity.startActivityForResult(intent, 1);
            }
            activity.finish();
        } catch (Exception ex) {
            ChallengeRegistry.instance.getStatusReceiver().runtimeError(new CertHolder(StringDecoder.decode("", 87), StringDecoder.describeError(ex)));
        }
    }
}

package app.challenge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.StringDecoder;
import app.license.ConfigEntry;
import app.license.Jose;
import app.license.SslConnection;
import app.license.SslException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;
import java.util.UUID;

/**
 * A 3-D Secure transaction for one directory server and protocol message version: the SDK's part
 * of the authentication request, then the challenge with the ACS.
 */
public class ChallengeTransaction implements Transaction {
    public final String directoryServerId;
    public final String messageVersion;
    public final String sdkTransactionId = UUID.randomUUID().toString();
    public KeyPair sdkKey;
    public ChallengeRunner timeout;
    public Thread firstRequest;
    public boolean closed;

    public ChallengeTransaction(String directoryServerId, String messageVersion) {
        this.directoryServerId = directoryServerId;
        this.messageVersion = messageVersion;
    }

    @Override
    public AuthenticationRequestParameters getAuthenticationRequestParameters() throws SDKRuntimeException {
        ChallengeSession session = ChallengeRegistry.instance.getSession();
        try {
            session.connect(directoryServerId);
            sdkKey = Jose.newEphemeralKey();
            String deviceData = Jose.encryptFor(Jose.certificate(session.engine.trustConfig.store).getPublicKey(),
                    deviceData(session).toString());
            return new AuthenticationRequestParameters(sdkTransactionId, deviceData,
                    Jose.toJwk((ECPublicKey) sdkKey.getPublic()).toString(), session.installId,
                    SslConnection.REFERENCE_NUMBER, messageVersion);
        } catch (SslException | GeneralSecurityException | JSONException | IllegalArgumentException ex) {
            throw new SDKRuntimeException(ex);
        }
    }

    /**
     * The device data as JSON: the collected parameters (DD) and the warnings' ids (SW).
     */
    public static JSONObject deviceData(ChallengeSession session) throws JSONException {
        JSONObject parameters = new JSONObject();
        JSONArray warnings = new JSONArray();
        for (ConfigEntry entry : session.engine.getResultList()) {
            if (entry.flag == 3) {
                warnings.put(entry.key);
            } else if (entry.key != null) {
                parameters.put(entry.key, entry.value);
            }
        }
        return new JSONObject().put("DV", "1.0").put("DD", parameters).put("SW", warnings);
    }

    @Override
    public void doChallenge(final Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeout)
            throws InvalidInputException {
        if (activity == null || challengeParameters == null || receiver == null) {
            throw new InvalidInputException("doChallenge needs an activity, the challenge parameters and a receiver.");
        }
        if (timeout < 5) {
            throw new InvalidInputException("The challenge timeout is at least 5 minutes.");
        }
        if (sdkKey == null) {
            throw new InvalidInputException("getAuthenticationRequestParameters comes before doChallenge.");
        }
        final ChallengeSession session = ChallengeRegistry.instance.getSession();
        this.timeout = new ChallengeRunner(new SafeChallengeStatusReceiver(receiver), session.engine);
        final SafeChallengeStatusReceiver reporter = new SafeChallengeStatusReceiver(new Finishing(receiver, this.timeout));
        ChallengeRegistry.instance.errorReporter = reporter;
        try {
            session.engine.startChallenge(sdkTransactionId, messageVersion, challengeParameters.get3DSServerTransactionID(),
                    challengeParameters.getAcsTransactionID(), challengeParameters.getAcsSignedContent(), sdkKey);
        } catch (SslException ex) {
            reporter.runtimeError(new RuntimeErrorInfo(ex));
            return;
        }
        this.timeout.arm();
        new Handler(Looper.getMainLooper()).postDelayed(this.timeout, timeout * 60000L);

        firstRequest = new Thread() {
            @Override
            public void run() {
                if (!ChallengeActivity.submitChallenge(null)) {
                    return;
                }
                if (session.engine.properties.challengeCompleted) {
                    reporter.completed(new TransactionCompletion(sdkTransactionId, session.engine.properties.transStatus.getValue()));
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(StringDecoder.createChallengeIntent(activity));
                        }
                    });
                }
            }
        };
        firstRequest.start();
    }

    @Override
    public ProgressDialog getProgressView(Activity activity) throws InvalidInputException {
        if (activity == null) {
            throw new InvalidInputException("getProgressView needs an activity.");
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.configure(true, true, directoryServerId);
        return dialog;
    }

    @Override
    public void close() {
        closed = true;
        if (timeout != null) {
            timeout.disarm();
        }
        ChallengeSession session = ChallengeRegistry.instance.session;
        if (session != null && session.engine != null) {
            session.engine.challengeKey = null;
        }
    }

    /**
     * Hands each final outcome on to the app's receiver once the challenge's timeout is disarmed.
     */
    public static class Finishing implements ChallengeStatusReceiver {
        public final ChallengeStatusReceiver receiver;
        public final ChallengeRunner timeout;

        public Finishing(ChallengeStatusReceiver receiver, ChallengeRunner timeout) {
            this.receiver = receiver;
            this.timeout = timeout;
        }

        @Override
        public void completed(CompletionEvent event) {
            timeout.disarm();
            receiver.completed(event);
        }

        @Override
        public void cancelled() {
            timeout.disarm();
            receiver.cancelled();
        }

        @Override
        public void timedout() {
            timeout.disarm();
            receiver.timedout();
        }

        @Override
        public void protocolError(ProtocolErrorEvent event) {
            timeout.disarm();
            receiver.protocolError(event);
        }

        @Override
        public void runtimeError(RuntimeErrorEvent event) {
            timeout.disarm();
            receiver.runtimeError(event);
        }
    }
}

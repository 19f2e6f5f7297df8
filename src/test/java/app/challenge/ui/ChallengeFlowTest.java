package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.license.CodeResult;
import app.license.SslConnection;

import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientWebChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.MyWebView;
import com.alrovan.ipworks3ds.sdk.core.SDKToolbarLayout;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.talvarex.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.AcsStandIn;

/**
 * An app's 3-D Secure flow against the ACS stand-in, every screen and its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFlowTest {
    static final String DS = "A000000003";

    final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
    final ChallengeStatusReceiver receiver = new ChallengeStatusReceiver() {
        public void completed(CompletionEvent event) {
            outcomes.add("completed " + event.getTransactionStatus());
        }

        public void cancelled() {
            outcomes.add("cancelled");
        }

        public void timedout() {
            outcomes.add("timedout");
        }

        public void protocolError(ProtocolErrorEvent event) {
            outcomes.add("protocolError " + event.getErrorMessage().getErrorCode());
        }

        public void runtimeError(RuntimeErrorEvent event) {
            outcomes.add("runtimeError " + event.getErrorMessage());
        }
    };

    // What the app's event listener heard of the TLS connection, and its answer to the certificate.
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    boolean acceptCertificate;
    final ClientEventListener events = new ClientEventListener() {
        public void fireLog(int level, String message, String kind) {
            heard.add("log " + message);
        }

        public void fireDataPacketIn(byte[] data) {
        }

        public void fireDataPacketOut(byte[] data) {
        }

        public void fireSSLServerAuthentication(byte[] certificate, String serverName, String issuer, String subject, boolean[] accept) {
            heard.add("auth " + subject + " " + serverName + " " + accept[0]);
            accept[0] = acceptCertificate;
        }

        public void fireSSLStatus(String message) {
            heard.add("status " + message);
        }
    };

    AcsStandIn acs;
    ChallengeTransaction transaction;
    AuthenticationRequestParameters request;
    ChallengeParameters parameters;
    final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        if (transaction != null) {
            transaction.close();
        }
        if (acs != null) {
            acs.close();
        }
        ChallengeRegistry.instance.cleanup(app);
        ChallengeRegistry.instance.errorReporter = null;
    }

    void begin(String uiType, String messageVersion) throws Exception {
        begin(new AcsStandIn(uiType), messageVersion);
    }

    void begin(AcsStandIn standIn, String messageVersion) throws Exception {
        acs = standIn;
        ConfigParameters config = new ConfigParameters();
        config.addParam(null, DS, AcsStandIn.base64(acs.dsCertificate));
        SdkServiceTest.startBehindTheLicenceCheck(config, events, null);
        transaction = (ChallengeTransaction) ChallengeRegistry.instance.createTransaction(DS, messageVersion);
        request = transaction.getAuthenticationRequestParameters();
        // The configured CA list splits into its characters (its separator is a hidden string):
        // the test puts the directory server's CA certificate where connect puts that list.
        List<CodeResult> caList = ChallengeRegistry.instance.session.engine.getSessionList();
        caList.clear();
        caList.add(new CodeResult(99, AcsStandIn.base64(acs.caCertificate), "", ""));
        parameters = acs.challengeParameters(request);
    }

    ChallengeActivity challenge(String uiType) throws Exception {
        begin(uiType, "2.2.0");
        transaction.doChallenge(app, parameters, receiver, 5);
        transaction.firstRequest.join();
        return next(app);
    }

    /**
     * The screen the activity started, created and shown.
     */
    static ChallengeActivity next(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends ChallengeActivity> screen = (Class<? extends ChallengeActivity>) forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void awaitOutcome(String expected) {
        await(() -> !outcomes.isEmpty());
        assertEquals(List.of(expected), outcomes);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace("\n", "");
    }

    static void submit(Activity screen) {
        ((Button) screen.findViewById(R.id.submit)).performClick();
    }

    static void enter(Activity screen, String code) {
        ((EditText) ((LinearLayout) screen.findViewById(R.id.challengeDataLayout)).getChildAt(0)).setText(code);
    }

    JSONObject lastRequest() {
        return acs.lastRequest(parameters.getAcsTransactionID());
    }

    @Test
    public void authenticationRequestParametersCarryDeviceDataTheDirectoryServerDecrypts() throws Exception {
        begin("01", "2.2.0");
        JSONObject deviceData = acs.decryptDeviceData(request.getDeviceData());
        assertEquals("1.0", deviceData.getString("DV"));
        assertEquals(ChallengeRegistry.instance.warnings.size(), deviceData.getJSONArray("SW").length());
        assertTrue(deviceData.has("DD"));

        assertEquals(transaction.sdkTransactionId, request.getSDKTransactionID());
        assertEquals(ChallengeRegistry.instance.session.installId, request.getSDKAppID());
        assertEquals("2.2.0", request.getMessageVersion());
        JSONObject key = new JSONObject(request.getSDKEphemeralPublicKey());
        assertEquals("P-256", key.getString("crv"));
        assertNotNull(request.getSDKReferenceNumber());
    }

    @Test
    public void textChallengeWrongThenRightEntryCompletesWithY() throws Exception {
        ChallengeActivity screen = challenge("01");
        assertEquals("Confirm your purchase", text(screen, R.id.infoHeader));
        assertNull(screen.findViewById(R.id.warningImage));
        enter(screen, "000000");
        submit(screen);
        ChallengeActivity again = next(screen);
        assertTrue(text(again, R.id.infoText), text(again, R.id.infoText).contains("Attempts left: 2"));
        // the ACS flags the retry text with a warning
        assertNotNull(again.findViewById(R.id.warningImage));
        assertEquals("000000", lastRequest().getString("challengeDataEntry"));

        enter(again, AcsStandIn.RIGHT_CODE);
        submit(again);
        awaitOutcome("completed Y");
        assertTrue(again.isFinishing());
    }

    @Test
    public void resendSendsARequestWithNoEntryAndShowsTheNextScreen() throws Exception {
        ChallengeActivity screen = challenge("01");
        Button resend = screen.findViewById(R.id.resend);
        assertEquals("Send a new code", resend.getText().toString());
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            resend.performClick();
            // The resend setting's name is hidden: the request carries no entry.
            next(screen);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Y", lastRequest().getString("challengeNoEntry"));
        // the counter is written in ASCII digits whatever the device's language
        assertEquals("001", lastRequest().getString("sdkCounterStoA"));
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void backAndToolbarCancelGiveCancelled() throws Exception {
        ChallengeActivity screen = challenge("01");
        screen.onBackPressed();
        awaitOutcome("cancelled");
        assertTrue(screen.isFinishing());
        transaction.close();
        acs.close();
        ChallengeRegistry.instance.cleanup(app);
        outcomes.clear();

        screen = challenge("02");
        SDKToolbarLayout.getCancelButton().performClick();
        awaitOutcome("cancelled");
    }

    @Test
    public void singleSelectRightOptionCompletesWithY() throws Exception {
        ChallengeActivity screen = challenge("02");
        RadioGroup options = (RadioGroup) ((LinearLayout) screen.findViewById(R.id.challengeDataLayout)).getChildAt(0);
        assertEquals(2, options.getChildCount());
        options.check(ChallengeActivity.BASE_ID);
        submit(screen);
        awaitOutcome("completed Y");
        assertEquals(AcsStandIn.RIGHT_OPTION, lastRequest().getString("challengeDataEntry"));
    }

    @Test
    public void multiSelectSendsTheCheckedKeysAndShowsTheNextScreen() throws Exception {
        ChallengeActivity screen = challenge("03");
        LinearLayout options = screen.findViewById(R.id.challengeDataLayout);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(1)).setChecked(true);
        submit(screen);
        // The separator between the keys is a hidden string: the ACS reads one unknown key.
        next(screen);
        assertEquals("mobileemail", lastRequest().getString("challengeDataEntry"));
    }

    @Test
    public void outOfBandContinueCompletesWithYAndTheReturnFromTheBankAppRendersAgain() throws Exception {
        ChallengeActivity screen = challenge("04");
        assertEquals("Continue", ((Button) screen.findViewById(R.id.submit)).getText().toString());
        ((ClientOutOfBandChallengeListener) screen).onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(((ClientOutOfBandChallengeListener) screen).isStopped());
        assertTrue(text(screen, R.id.infoText).startsWith("Approve the payment"));

        submit(screen);
        awaitOutcome("completed Y");
        assertTrue(lastRequest().getBoolean("oobContinue"));
    }

    @Test
    public void htmlScreenOpensWithTheAcsPageAndItsPostStopsAtTheHiddenUriTest() throws Exception {
        ChallengeActivity screen = challenge("05");
        assertTrue(screen instanceof ClientWebChallengeListener);
        MyWebView page = screen.findViewById(R.id.htmlWebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<form"));

        new ChallengeWebViewClient((ClientWebChallengeListener) screen).handleUrl("https://emv3ds/challenge?otp=123456");
        Thread.sleep(200);
        assertEquals(1, acs.challenges.get(parameters.getAcsTransactionID()).counter);
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void timeoutCancelsWithTheAcsAndGivesTimedout() throws Exception {
        challenge("01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitOutcome("timedout");
        await(() -> lastRequest().has("challengeCancel"));
        assertEquals(ChallengeRunner.TIMED_OUT, lastRequest().getString("challengeCancel"));
    }

    @Test
    public void acsErrorMessageGivesProtocolError() throws Exception {
        begin("01", null);
        transaction.doChallenge(app, parameters, receiver, 5);
        transaction.firstRequest.join();
        // The stand-in answers 201 (required element missing: messageVersion); the engine adds 1000.
        awaitOutcome("protocolError 1201");
    }

    @Test
    public void badSignedContentGivesRuntimeErrorAndBadArgumentsAreRefused() throws Exception {
        begin("01", "2.2.0");
        assertThrows(InvalidInputException.class, () -> transaction.doChallenge(app, parameters, receiver, 4));
        assertThrows(InvalidInputException.class, () -> transaction.doChallenge(null, parameters, receiver, 5));
        String content = parameters.getAcsSignedContent();
        parameters.setAcsSignedContent(content.substring(0, content.length() - 4) + "AAAA");
        transaction.doChallenge(app, parameters, receiver, 5);
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("runtimeError The ACS signed content is not valid"));
        assertNull(transaction.firstRequest);
    }

    @Test
    public void progressViewAndClose() throws Exception {
        begin("01", "2.2.0");
        LoadingDialog dialog = (LoadingDialog) transaction.getProgressView(app);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        transaction.doChallenge(app, parameters, receiver, 5);
        transaction.firstRequest.join();
        transaction.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(outcomes.isEmpty());
        assertNull(ChallengeRegistry.instance.session.engine.challengeKey);
    }

    @Test
    public void whitelistingIsSentAndTheInfoTogglesShowTheirText() throws Exception {
        ChallengeActivity screen = challenge("01");
        TextView whyText = screen.findViewById(R.id.whyInfoText);
        assertEquals(View.GONE, whyText.getVisibility());
        screen.findViewById(R.id.whyInfoLabel).performClick();
        assertEquals(View.VISIBLE, whyText.getVisibility());
        TextView expandText = screen.findViewById(R.id.expandableInfoText);
        screen.findViewById(R.id.expandableInfoLabel).performClick();
        assertEquals(View.VISIBLE, expandText.getVisibility());

        ((CheckBox) screen.findViewById(R.id.addWhitelist)).setChecked(true);
        enter(screen, AcsStandIn.RIGHT_CODE);
        submit(screen);
        awaitOutcome("completed Y");
        assertEquals("Y", lastRequest().getString("whitelistingDataEntry"));
    }

    @Test
    public void imagesLoadAndTheToastShowsWhenTheAppGoesToTheBackground() throws Exception {
        ChallengeActivity screen = challenge("01");
        await(() -> ChallengeActivity.previewImages.containsKey(acs.imageUrl()));
        assertNotNull(ChallengeActivity.previewImages.get(acs.imageUrl()));

        screen.onPause();
        assertEquals(screen.getString(R.string.app_moved_to_background), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpsChallengeAsksTheAppAboutTheAcsCertificateAndCompletesWhenItAccepts() throws Exception {
        acceptCertificate = true;
        begin(new AcsStandIn("01", true), "2.2.0");
        transaction.doChallenge(app, parameters, receiver, 5);
        transaction.firstRequest.join();
        ChallengeActivity screen = next(app);
        // The platform does not trust the stand-in's CA: the app's answer lets the handshake go on.
        assertEquals("auth CN=ACS 127.0.0.1 false", heard.get(0));
        assertTrue(heard.toString(), heard.get(1).startsWith("status TLS"));

        enter(screen, AcsStandIn.RIGHT_CODE);
        submit(screen);
        awaitOutcome("completed Y");
    }

    @Test
    public void refusingTheAcsCertificateGivesRuntimeErrorAndTheErrorIsHeard() throws Exception {
        begin(new AcsStandIn("01", true), "2.2.0");
        transaction.doChallenge(app, parameters, receiver, 5);
        transaction.firstRequest.join();
        await(() -> !outcomes.isEmpty());
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("runtimeError The ACS cannot be reached"));
        assertEquals("auth CN=ACS 127.0.0.1 false", heard.get(0));
        assertTrue(heard.toString(), heard.get(1).startsWith("log " + SslConnection.TRANSPORT_ERROR));
        assertNull(lastRequest());
    }
}

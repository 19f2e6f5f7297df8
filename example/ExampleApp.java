import android.app.Activity;

import app.challenge.ui.SdkService;

import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.ThreeDS2Service;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AcsStandIn;

/**
 * The app's part of a 3-D Secure flow, run under Robolectric against the ACS stand-in:
 * initialize with the runtime licence of the system property threeds.licence, then
 * createTransaction, getAuthenticationRequestParameters and doChallenge.
 * <p>
 * mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false -Dthreeds.licence=KEY
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        try (AcsStandIn acs = new AcsStandIn("01")) {
            ConfigParameters config = new ConfigParameters();
            // The SDK reads its settings, the runtime licence among them, under hidden names.
            config.addParam(null, "", System.getProperty("threeds.licence", ""));
            config.addParam(null, "A000000003", AcsStandIn.base64(acs.dsCertificate));

            ThreeDS2Service sdk = SdkService.defaultInstance;
            try {
                sdk.initialize(RuntimeEnvironment.getApplication(), config, "en-US", null, null, null);
            } catch (SDKRuntimeException refusal) {
                System.out.println("initialize refused: " + refusal.getMessage());
                return;
            }
            Transaction transaction = sdk.createTransaction("A000000003", "2.2.0");
            AuthenticationRequestParameters request = transaction.getAuthenticationRequestParameters();
            System.out.println("SDK transaction " + request.getSDKTransactionID());
            ChallengeParameters challenge = acs.challengeParameters(request);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            transaction.doChallenge(activity, challenge, new ChallengeStatusReceiver() {
                public void completed(CompletionEvent event) {
                    System.out.println("completed: " + event.getTransactionStatus());
                }

                public void cancelled() {
                    System.out.println("cancelled");
                }

                public void timedout() {
                    System.out.println("timed out");
                }

                public void protocolError(ProtocolErrorEvent event) {
                    System.out.println("protocol error: " + event.getErrorMessage().getErrorDescription());
                }

                public void runtimeError(RuntimeErrorEvent event) {
                    System.out.println("runtime error: " + event.getErrorMessage());
                }
            }, 5);
            System.out.println("challenge started");
        }
    }
}

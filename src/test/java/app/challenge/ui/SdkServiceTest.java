package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.license.CodeResult;
import app.license.SslConnection;
import app.license.SslException;
import crypto2.SerialKey;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKAlreadyInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKNotInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK service as an app calls it: SdkService.defaultInstance.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ChallengeRegistry service = (ChallengeRegistry) SdkService.defaultInstance;
    final List<String> logs = new ArrayList<>();
    final List<String> alarms = new ArrayList<>();

    final ClientEventListener events = new ClientEventListener() {
        @Override
        public void fireLog(int level, String message, String kind) {
            logs.add(level + " " + message);
        }

        @Override
        public void fireDataPacketIn(byte[] data) {
        }

        @Override
        public void fireDataPacketOut(byte[] data) {
        }

        @Override
        public void fireSSLServerAuthentication(byte[] certificate, String serverName, String issuer, String subject, boolean[] accept) {
        }

        @Override
        public void fireSSLStatus(String status) {
        }
    };

    final SecurityEventListener security = (severity, event) -> alarms.add(severity + " " + event);

    @After
    public void tearDown() {
        if (service.initialized) {
            service.cleanup(context);
        }
        service.session = null;
    }

    void start(ConfigParameters parameters) {
        startBehindTheLicenceCheck(parameters, events, security);
    }

    /**
     * Builds the state that initialize builds once the licence check has passed (no valid
     * licence key exists), the way initialize builds it.
     */
    static void startBehindTheLicenceCheck(ConfigParameters parameters, ClientEventListener events, SecurityEventListener security) {
        ChallengeRegistry service = ChallengeRegistry.instance;
        Context context = RuntimeEnvironment.getApplication();
        service.context = context;
        service.securityListener = security;
        service.config = new ConfigSettings(parameters);
        service.session = new ChallengeSession(context, events, service.config);
        service.warnings = new WarningCollector(context.getApplicationContext(), service.config).warnings;
        service.session.ensureEngine();
        service.session.pendingItems = new DeviceInfoCollector(context, service.session.config,
                service.session.installId, service.session.engine.getVersion()).collectDeviceInfo(service.warnings);
        service.initialized = true;
    }

    @Test
    public void initializeRefusesNullArgumentsAndAnInvalidLicence() {
        assertThrows(InvalidInputException.class, () -> service.initialize(context, null, null, null, events, security));
        assertThrows(InvalidInputException.class, () -> service.initialize(null, new ConfigParameters(), null, null, events, security));

        ConfigParameters parameters = new ConfigParameters();
        parameters.addParam(null, "", "0123456789ABCDEF");
        SDKRuntimeException refusal = assertThrows(SDKRuntimeException.class,
                () -> service.initialize(context, parameters, null, null, events, security));
        assertEquals(SslConnection.class.getName() + "G" + SerialKey.hostCode(), refusal.getMessage());
        assertFalse(service.initialized);
        assertNull(service.session);
        assertThrows(SDKNotInitializedException.class, () -> service.getWarnings());

        start(new ConfigParameters());
        assertThrows(SDKAlreadyInitializedException.class, () -> service.initialize(context, parameters, null, null, events, security));
    }

    @Test
    public void initializeMakesAnInstallIdAndStoresIt() {
        start(new ConfigParameters());
        String first = service.session.installId;
        assertEquals(first, UUID.fromString(first).toString());
        service.cleanup(context);

        // The preference keys are hidden strings: all four values share one key, so the stored
        // version no longer matches on the next start and a new install id is made.
        start(new ConfigParameters());
        assertEquals(36, service.session.installId.length());
        assertNotEquals(first, service.session.installId);
    }

    @Test
    public void warningsRaiseSecurityAlarmsAndJoinTheDeviceData() {
        start(new ConfigParameters());
        List<Warning> warnings = service.getWarnings();
        assertFalse(warnings.isEmpty());
        // The warning ids are hidden strings, so initialize maps each to its first case: a high root alarm.
        service.raiseSecurityEvent(3, 1);
        service.raiseSecurityEvent(2, 7);
        assertEquals(List.of("HIGH ROOT", "MEDIUM DEBUG_ENABLED"), alarms);

        assertTrue(service.session.pendingItems.size() > warnings.size());
        String id = warnings.get(0).getID();
        assertEquals(warnings.size(), service.session.pendingItems.stream().filter(e -> e.value == null && e.flag == 3 && id.equals(e.key)).count());
    }

    @Test
    public void versionWarningsCopyAndCleanup() {
        start(new ConfigParameters());
        assertEquals("1.0.0", service.getSDKVersion());
        service.getWarnings().clear();
        assertFalse(service.getWarnings().isEmpty());

        service.cleanup(context);
        assertFalse(service.initialized);
        assertThrows(SDKNotInitializedException.class, () -> service.getSDKVersion());
        assertThrows(SDKNotInitializedException.class, () -> service.getWarnings());
        assertThrows(SDKNotInitializedException.class, () -> service.createTransaction("A000000003", "2.2.0"));
        assertThrows(SDKNotInitializedException.class, () -> service.cleanup(context));
    }

    @Test
    public void cleanupDisarmsChallengeTimeouts() {
        start(new ConfigParameters());
        List<String> timedOut = new ArrayList<>();
        ChallengeRunner runner = new ChallengeRunner(new SafeChallengeStatusReceiver(null) {
            @Override
            public void timedout() {
                timedOut.add("timedout");
            }
        }, null);
        runner.arm();
        service.cleanup(context);
        runner.run();
        assertTrue(timedOut.isEmpty());

        runner.arm();
        runner.run();
        assertEquals(1, timedOut.size());
    }

    @Test
    public void createTransactionForADirectoryServerAndVersion() {
        start(new ConfigParameters());
        Transaction transaction = service.createTransaction("A000000003", "2.2.0");
        ChallengeTransaction challenge = (ChallengeTransaction) transaction;
        assertEquals("A000000003", challenge.directoryServerId);
        assertEquals("2.2.0", challenge.messageVersion);
        assertEquals(service.session.installId, service.session.engine.sdkAppId);
        assertEquals(service.session.pendingItems.size(), service.session.engine.getResultList().size());
    }

    @Test
    public void engineEventsReachTheListenerAtTheConfiguredLogLevel() throws SslException {
        ConfigParameters parameters = new ConfigParameters();
        parameters.addParam(null, "LogLevel=2", "");
        start(parameters);
        logs.clear();

        service.session.engine.log(3, "detail", "Info");
        service.session.engine.log(2, "info", "Info");
        assertEquals(List.of("2 info"), logs);

        service.session.engine.exchange("LogLevel=3");
        service.session.engine.log(3, "detail", "Info");
        assertEquals(List.of("2 info", "3 Setting LogLevel changed.", "3 detail"), logs);
        assertThrows(SslException.class, () -> service.session.engine.exchange("LogLevel=high"));
    }

    @Test
    public void directoryServerCertificatesComeFromTheConfigurationThenTheDefaults() throws SslException {
        ConfigParameters parameters = new ConfigParameters();
        parameters.addParam(null, "A000000003", "MIIB-visa");
        start(parameters);
        CodeResolver resolver = service.session.resolver;

        CodeResult result = resolver.resolveCode("A000000003");
        assertEquals(99, result.storeType);
        assertEquals("MIIB-visa", result.store);
        // The list separator is a hidden string: the configured value splits into its characters.
        assertEquals(9, resolver.resolveCodeList("A000000003").size());
        // The built-in defaults are keyed by hidden names: no real name finds one.
        assertThrows(SDKRuntimeException.class, () -> resolver.resolveCode("A000000004"));
        assertThrows(SDKRuntimeException.class, () -> resolver.resolveCodeList("A000000004"));
    }
}

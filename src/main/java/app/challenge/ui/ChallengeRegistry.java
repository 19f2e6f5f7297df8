/*
 * Acts as the process-wide entry point of a challenge SDK service. initialize validates its input,
 * checks the license key, builds the session, turns collected warnings into security alarms and
 * gathers device data, and later calls depend on that state. The initialized flag gates cleanup
 * and the version, warnings, session and transaction calls. The lazy accessors and logging helpers
 * work without it. cleanup releases session resources and clears the flag, so initialize can run
 * again.
 */
package app.challenge.ui;

import android.content.Context;
import android.os.Looper;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;
import com.alrovan.ipworks3ds.sdk.Transaction;
import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKAlreadyInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKNotInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.StringDecoder;
import app.license.EntryCloser;
import app.license.LicenseChecker;
import app.license.SslConnection;
import app.license.SslException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChallengeRegistry implements SdkService {
    public List<Warning> warnings;
    public ChallengeSession session;
    public UiCustomization uiCustomization;
    public SafeChallengeStatusReceiver errorReporter;
    /**
     * Single shared object: SdkService.defaultInstance refers to it, and the warning loop in
     * initialize raises its alarms through it.
     */
    public static final ChallengeRegistry instance = new ChallengeRegistry();
    /**
     * Set only at the very end of initialize, so a call that throws partway leaves it false and
     * can be retried.
     */
    public boolean initialized = false;
    public Context context;
    public ConfigSettings config;
    public SecurityEventListener securityListener;
    /**
     * Chosen once at class load from a decoded name, falling back to the platform default charset
     * when that name is empty.
     */
    public static final Charset charset = StringDecoder.decode(3, "").isEmpty() ? Charset.defaultCharset() : Charset.forName(StringDecoder.decode(3, ""));

    public ChallengeRegistry() {
    }

    @Override
    public void initialize(final Context context, ConfigParameters configParameters, String directoryServerId, final UiCustomization uiCustomization, ClientEventListener clientEventListener, SecurityEventListener securityEventListener)
            throws InvalidInputException, SDKAlreadyInitializedException, SDKRuntimeException {
        // Rejects a second initialize until cleanup has reset the flag.
        if (initialized)
            throw new SDKAlreadyInitializedException();

        if (Objects.isNull(configParameters))
            throw new InvalidInputException(StringDecoder.decode(1911, ""));

        if (Objects.isNull(context))
            throw new InvalidInputException(StringDecoder.decode(6, ""));

        // These fields are assigned before the license check, so they stay set even if that check
        // throws.
        this.context = context;
        this.securityListener = securityEventListener;
        this.config = new ConfigSettings(configParameters);
        // Any runtime failure of the license check is rethrown as SDKRuntimeException carrying
        // only the original message.
        try {
            LicenseChecker.checkKey(0, SslConnection.class, config.primaryValue);
        } catch (RuntimeException ex) {
            throw new SDKRuntimeException(ex.getMessage());
        }
        this.uiCustomization = uiCustomization;

        this.session = new ChallengeSession(context, clientEventListener, config);

        WarningCollector warningCollector = new WarningCollector(context.getApplicationContext(), config);

        this.warnings = warningCollector.warnings;

        // Each collected warning whose ID matches a known value raises one security alarm, and
        // unmatched IDs raise nothing. Alarms are dropped silently when no security listener was
        // passed.
        if (Objects.nonNull(warnings)) {
            for (int i = 0, s = warnings.size(); i < s; i++) {
                Warning warning = warnings.get(i);
                String id = warning.getID();

                if (StringDecoder.decode(-47-36, "").equals(id))
                    instance.raiseSecurityEvent(3, 1);
                else if (StringDecoder.decode(5, "").equals(id))
                    instance.raiseSecurityEvent(3, 2);
                else if (StringDecoder.decode(5, "").equals(id))
                    instance.raiseSecurityEvent(3, 5);
                else if (StringDecoder.decode(5, "").equals(id))
                    instance.raiseSecurityEvent(2, 7);
            }
        }

        // The engine must exist before the collector is built, because its version is read on the
        // next line.
        session.ensureEngine();
        DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(context, session.config, session.installId, session.engine.getVersion());
        // These items stay on the session until cleanup closes each one.
        session.pendingItems = deviceInfoCollector.collectDeviceInfo(warnings);

        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // logged with its full stack trace.
        if (config.retryOnError) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    String message =
                            StringDecoder.decode("", -47 - -21) +
                                    ex.getLocalizedMessage() +
                                    StringDecoder.decode("", 4 - -6);

                    for (StackTraceElement st : ex.getStackTrace()) {
                        message += st.toString() + "\n";
                    }

                    // Logging does nothing when no session exists. The process exits with status 2
                    // only on the main thread, and on any other thread the failing thread simply
                    // ends.
                    logEvent(message);

                    // Exit the app when crashing on the UI thread
                    if (Looper.myLooper() == Looper.getMainLooper())
                        System.exit(2);
                }
            });
        }

        this.initialized = true;
    }

    @Override
    public void cleanup(Context context) throws SDKNotInitializedException {
        requireInitialized();
        // Clears the runner's active sessions before tearing down this registry's own session.
        ChallengeRunner.activeSessions.clear();
        uiCustomization = null;
        warnings = null;
        ChallengeSession session = this.session;

        session.disconnect();

        // Each pending item is closed one by one, then the list is emptied and dropped.
        if (Objects.nonNull(session.pendingItems)) {
            for (int i = 0, ps = session.pendingItems.size(); i < ps; i++)
                EntryCloser.closeEntry(session.pendingItems.get(i));
            session.pendingItems.clear();
            session.pendingItems = null;
        }

        // The session object itself stays referenced, so logMessage and logEvent keep writing to
        // it after cleanup.
        session.resolver = null;
        session.config = null;
        this.initialized = false;
    }

    @Override
    public String getSDKVersion() throws SDKNotInitializedException, SDKRuntimeException {
        requireInitialized();
        ChallengeSession session = this.session;
        // Creates the engine if needed before reading its version.
        session.ensureEngine();
        return session.engine.getVersion();
    }

    @Override
    public List<Warning> getWarnings() {
        requireInitialized();
        // Returns a fresh copy, or an empty list when no warnings were collected, so callers
        // cannot alter the stored list.
        return Objects.isNull(warnings) ? new ArrayList<Warning>() : new ArrayList<Warning>(warnings);
    }

    public ChallengeSession getSession() {
        requireInitialized();
        return session;
    }

    public UiCustomization getUiCustomization() {
        // Lazily creates a default customization when none was passed to initialize, or after
        // cleanup cleared it.
        return Objects.isNull(uiCustomization) ? (uiCustomization = new UiCustomization()) : uiCustomization;
    }

    public SafeChallengeStatusReceiver getErrorReporter() {
        // Created on first use with a null argument and reused afterwards.
        return Objects.isNull(errorReporter) ? (errorReporter = new SafeChallengeStatusReceiver(null)) : errorReporter;
    }

    public void reportRuntimeError(SslException se) {
        // Concatenation turns the error code into its string form whatever its declared type.
        String errorCode = new StringBuilder().append("").append(se.errorCode).toString();
        String errorMessage = se.getMessage();

        getErrorReporter().runtimeError(new RuntimeErrorInfo(errorCode, errorMessage));
    }

    public void logMessage(String message) {
        ChallengeSession session = this.session;
        if (Objects.nonNull(session))
            session.logEntry(1, message, StringDecoder.decode(5, ""));
    }

    public void logEvent(String data) {
        ChallengeSession session = this.session;
        if (Objects.nonNull(session))
            session.logEntry(1, data, StringDecoder.decode("", 765));
    }

    /**
     * Maps the threat level to a severity: 1 is LOW, 2 is MEDIUM and any other value is HIGH.
     * Event codes 1 through 7 each select an event, and any other code falls back to
     * DEBUG_ENABLED. For example, (3, 5) raises a HIGH alarm with EMULATOR.
     */
    public void raiseSecurityEvent(int threatLevel, int securityEvent) {
        if (Objects.isNull(securityListener)) return;

        SecurityEventListener.Severity s = SecurityEventListener.Severity.HIGH;

        if (threatLevel == 1) {
            s = SecurityEventListener.Severity.LOW;
        } else if (threatLevel == 2) {
            s = SecurityEventListener.Severity.MEDIUM;
        }

        SecurityEventListener.SecurityEvent ss = SecurityEventListener.SecurityEvent.DEBUG_ENABLED;
        switch (securityEvent) {
            case 1:
                ss = SecurityEventListener.SecurityEvent.ROOT;
                break;
            case 2:
                ss = SecurityEventListener.SecurityEvent.TAMPERED;
                break;
            case 3:
                ss = SecurityEventListener.SecurityEvent.INSTALLED_FROM_UNTRUSTED_STORE;
                break;
            case 4:
                ss = SecurityEventListener.SecurityEvent.HOOK;
                break;
            case 5:
                ss = SecurityEventListener.SecurityEvent.EMULATOR;
                break;
            case 6:
                ss = SecurityEventListener.SecurityEvent.DEBUGGING;
                break;
            case 7:
                ss = SecurityEventListener.SecurityEvent.DEBUG_ENABLED;
                break;
        }

        securityListener.alarm(s, ss);
    }

    @Override
    public Transaction createTransaction(String directoryServerId, String messageVersion)
            throws InvalidInputException, SDKNotInitializedException, SDKRuntimeException {
        requireInitialized();
        ChallengeSession session = this.session;
        // Reapplies the session configuration on every call, before the new transaction is built.
        session.applyConfig();
        return new ChallengeTransaction(directoryServerId, messageVersion);
    }

    /**
     * Throws SDKNotInitializedException whenever initialize has not completed or cleanup has run
     * since.
     */
    public final void requireInitialized() {
        if (!initialized)
            throw new SDKNotInitializedException(StringDecoder.decode(156, ""));
    }
}

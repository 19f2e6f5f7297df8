package app.license;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * The 3-D Secure protocol engine: its settings, the device data and certificates it sends, and
 * the challenge response it holds. The challenge exchange with the ACS comes with the transaction.
 */
public class SslConnection {
    public static final String VERSION = "1.0.0";
    public static final String LOG_LEVEL = "LogLevel";

    public ChallengeResponse properties = new ChallengeResponse();

    public Context context;
    public String runtimeLicense;
    public SslListener listener;
    public Map<String, String> settings = new HashMap<>();
    public EntryList resultList = new EntryList();
    public List<CodeResult> sessionList = new ArrayList<>();
    public ChallengeSource statusList = new ChallengeSource();
    public CodeResult trustConfig;
    public String sdkAppId = "";
    public String directoryServerId = "";
    public String challengeData;
    public boolean whitelisted;
    public boolean oobContinue;

    public SslConnection(Context context, String runtimeLicense) {
        this.context = context;
        this.runtimeLicense = runtimeLicense;
        settings.put(LOG_LEVEL, "1");
    }

    public void setListener(SslListener listener) throws TooManyListenersException {
        if (this.listener != null && this.listener != listener) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    /**
     * Reads a setting ("name") or changes it ("name=value"). An unknown name reads as empty.
     */
    public String exchange(String command) throws SslException {
        if (command == null) {
            throw new SslException(101, "No setting given.");
        }
        int eq = command.indexOf('=');
        if (eq < 0) {
            String value = settings.get(command.trim());
            return value == null ? "" : value;
        }
        String name = command.substring(0, eq).trim();
        String value = command.substring(eq + 1).trim();
        if (LOG_LEVEL.equals(name)) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                throw new SslException(102, "Invalid log level: " + value);
            }
        }
        settings.put(name, value);
        log(3, "Setting " + name + " changed.", "Config");
        return "";
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Starts a new transaction: forgets the last challenge and its inputs.
     */
    public void startSession() throws SslException {
        properties = new ChallengeResponse();
        statusList.clear();
        reset();
        log(2, "Transaction started.", "Info");
    }

    /**
     * Forgets the inputs given for the current challenge.
     */
    public void reset() {
        challengeData = null;
        whitelisted = false;
        oobContinue = false;
    }

    public EntryList getResultList() {
        return resultList;
    }

    public void setCertPath(String sdkAppId) throws SslException {
        this.sdkAppId = sdkAppId == null ? "" : sdkAppId;
    }

    public void setCipherList(String directoryServerId) throws SslException {
        this.directoryServerId = directoryServerId == null ? "" : directoryServerId;
    }

    public List<CodeResult> getSessionList() {
        return sessionList;
    }

    public void setTrustConfig(CodeResult trustConfig) throws SslException {
        this.trustConfig = trustConfig;
    }

    public ChallengeSource getStatusList() {
        return statusList;
    }

    public void setVerbose(boolean oobContinue) throws SslException {
        this.oobContinue = oobContinue;
    }

    public void setWhitelisted(boolean whitelisted) throws SslException {
        this.whitelisted = whitelisted;
    }

    public void setChallengeData(String challengeData) throws SslException {
        this.challengeData = challengeData;
    }

    public void sendRequest() throws SslException {
        throw new SslException(201, "No challenge is in progress.");
    }

    /**
     * Reports a log line to the listener when its level is within the LogLevel setting.
     */
    public void log(int level, String message, String kind) {
        int logLevel = Integer.parseInt(settings.get(LOG_LEVEL));
        if (listener != null && level <= logLevel) {
            listener.onResult(new ResultEvent(level, message, kind));
        }
    }
}

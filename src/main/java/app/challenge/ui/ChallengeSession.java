/*
 * Wraps one secure-connection engine for a challenge flow: it builds and configures the engine,
 * relays the engine's callbacks to a client listener and exposes engine properties as display
 * strings. The constructor starts the engine and then checks the install id stored in private
 * shared preferences against a hash the engine computes, so the engine must exist before any
 * hashing. Most getters return an empty string while the engine is null, but applyConfig, connect
 * and the two image-url getters recreate it first through ensureEngine. disconnect drops the
 * engine, and the next call that uses ensureEngine builds a fresh one.
 */
package app.challenge.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.StringDecoder;
import app.codec.util.Codec;
import app.license.BinaryEvent;
import app.license.ChallengeSource;
import app.license.CodeResult;
import app.license.ConfigEntry;
import app.license.EntryList;
import app.license.ErrorEvent;
import app.license.RawDataEvent;
import app.license.ResultEvent;
import app.license.ServerAuthEvent;
import app.license.SslConnection;
import app.license.SslException;
import app.license.SslListener;
import app.license.StatusEvent;

import java.util.List;
import java.util.TooManyListenersException;
import java.util.UUID;

/**
 * Owns the engine handle, forwards its events to the client listener and
 * keeps the install id in the shared preferences.
 */
public class ChallengeSession implements SslListener {

    public Context context;
    public SslConnection engine;
    public ClientEventListener listener;
    public ConfigSettings config;
    public CodeResolver resolver;
    public List<ConfigEntry> pendingItems;
    /**
     * Threshold for logEntry; it stays 0 until initEngine parses a numeric value from the engine.
     */
    public int logLevel;
    public String installId;

    /**
     * config must be assigned before initEngine runs, because initEngine reads
     * config.optionGroupNames and config.primaryValue.
     */
    public ChallengeSession(Context ctx, ClientEventListener eventListener, ConfigSettings implConfig) {
        context = ctx;
        listener = eventListener;
        config = implConfig;
        resolver = new CodeResolver(implConfig);
        initEngine(context, config.primaryValue);

        String version = "";
        // If the package lookup fails, version stays empty and that empty string is what gets
        // compared and stored below.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) { /* ignore */ }

        // No-op here because initEngine has just set engine; it guards the getVersion call that
        // follows.
        ensureEngine();
        String engineVersion = engine.getVersion();
        SharedPreferences configuration = ctx.getSharedPreferences(StringDecoder.decode(18, ""), Context.MODE_PRIVATE);

        String v1 = readPref(configuration, StringDecoder.decode(1749, ""));
        String v2 = readPref(configuration, StringDecoder.decode(148, ""));
        String v3 = readPref(configuration, StringDecoder.decode(31, ""));
        String v4 = readPref(configuration, StringDecoder.decode(11, ""));

        // A missing stored value, or a change in either the app version or the engine version,
        // starts a new install id instead of validating the old one. For example, stored v2 "1.0"
        // against a current version "1.1" takes this branch.
        if ((v3 == null) || (v2 == null) || !version.equals(v2) || !engineVersion.equals(v3)) {
            UUID uuid = UUID.randomUUID();
            installId = uuid.toString().toLowerCase();
            // The hash ties the id to both versions, so the next start can detect stored values
            // that no longer match each other.
            String hash = hashKey(installId, version, engineVersion);
            writePref(configuration, StringDecoder.decode(113, ""), installId);
            writePref(configuration, StringDecoder.decode(68, ""), version);
            writePref(configuration, StringDecoder.decode(116, ""), engineVersion);
            writePref(configuration, StringDecoder.decode(44, ""), hash);
        }
        else if (((v1 == null) || (v4 == null) || !hashKey(v1, v2, v3).equals(v4))) {
            removePref(configuration, StringDecoder.decode(969, ""));
            removePref(configuration, StringDecoder.decode(5, ""));
            removePref(configuration, StringDecoder.decode(567, ""));
            removePref(configuration, StringDecoder.decode(162, ""));
            throw new SDKRuntimeException(StringDecoder.decode(3, ""));
        } else {
            installId = v1;
        }
    }

    public static String readPref(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    public static void writePref(SharedPreferences prefs, String key, String value) {
        // commit writes synchronously, so the value is on disk before the constructor moves on;
        // its boolean result is not checked.
        prefs.edit().putString(key, value).commit();
    }

    public static void removePref(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * Starts a session, replaces the engine's result list with pendingItems only when that list is
     * non-empty, and passes installId to setCertPath. A null or empty pendingItems leaves the
     * engine's existing list as it was.
     */
    public void applyConfig() {
        ensureEngine();
        try {
            engine.startSession();
            if ((pendingItems != null) && (pendingItems.size() > 0)) {
                EntryList configItems = engine.getResultList();
                configItems.clear();
                configItems.addAll(pendingItems);
            }
            engine.setCertPath(installId);
        } catch (SslException ex) {
            throw new WrappedSdkException(ex);
        }
    }

    public void ensureEngine() {
        if (engine == null) {
            initEngine(context, config.primaryValue);
        }
    }

    /**
     * Sends a closing command and ignores its failure, then clears engine so later calls either
     * return defaults or rebuild it.
     */
    public void disconnect() {
        if (engine != null) {
            try {
                engine.exchange(StringDecoder.decode("", 91 + 86));
            } catch (SslException ex) {
                // ignored
            }
            engine = null;
        }
    }

    /**
     * The cipher list is set even for a null or empty mode; only a non-empty mode also replaces
     * the session list with the resolver's codes and sets the trust configuration.
     */
    public void connect(String mathMode) throws SslException {
        ensureEngine();
        engine.setCipherList(mathMode);

        if ((mathMode != null) && (mathMode.length() != 0)) {
            try {
                engine.getSessionList().clear();
                for (CodeResult finalState : resolver.resolveCodeList(mathMode)) {
                    engine.getSessionList().add(finalState);
                }
            } catch (SslException cause) {
                // Each failure is wrapped with a decoded prefix plus the mode text, so the two
                // failing steps give different messages.
                throw new WrappedSdkException(StringDecoder.decode("", 66) + mathMode, cause);
            }

            try {
                engine.setTrustConfig(resolver.resolveCode(mathMode));
            } catch (SslException cause) {
                throw new WrappedSdkException(StringDecoder.decode("", 5) + mathMode, cause);
            }
        }
    }

    /**
     * Returns the first non-empty value among serverCert, serverKey and serverChain, and
     * serverChain is returned even if it is empty. For example, serverCert "" and serverKey "k"
     * give "k".
     */
    public String getPsImageUrl() {
        ensureEngine();
        String saltedHash = engine.properties.serverCert.getValue();
        if (saltedHash.length() > 0) {
            return saltedHash;
        }

        saltedHash = engine.properties.serverKey.getValue();
        if (saltedHash.length() > 0) {
            return saltedHash;
        }

        return engine.properties.serverChain.getValue();
    }

    /**
     * Same fallback order as getPsImageUrl, using the client certificate, key and chain
     * properties.
     */
    public String getIssuerImageUrl() {
        ensureEngine();
        String timeStamp = engine.properties.clientCert.getValue();
        if (timeStamp.length() > 0) {
            return timeStamp;
        }

        timeStamp = engine.properties.clientKey.getValue();
        if (timeStamp.length() > 0) {
            return timeStamp;
        }

        return engine.properties.clientChain.getValue();
    }

    public String getChallengeInfoHeader() {
        if (engine == null) {
            return "";
        }

        return engine.properties.hostname.getValue();
    }

    public String getChallengeInfoText() {
        if (engine == null) {
            return "";
        }

        return engine.properties.username.getValue();
    }

    public String getWarningIndicator() {
        if (engine == null) {
            return "";
        }

        return engine.properties.password.getValue();
    }

    public String getChallengeInfoLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.database.getValue();
    }

    /**
     * Unlike the string getters, this returns null rather than an empty value when there is no
     * engine.
     */
    public ChallengeSource getChallengeSelectInfo() {
        if (engine == null) {
            return null;
        }

        return engine.getStatusList();
    }

    public String getOobInfoText() {
        if (engine == null) {
            return "";
        }

        return engine.properties.protocol.getValue();
    }

    public String getOobContinueLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.getVersionText();
    }

    public String getSubmitAuthenticationLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.firewallAutoDetect.getValue();
    }

    public String getResendInformationLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.timeout.getValue();
    }

    public String getWhitelistingInfoText() {
        if (engine == null) {
            return "";
        }

        return engine.properties.charset.getValue();
    }

    public String getWhyInfoLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.proxyServer.getValue();
    }

    public String getWhyInfoText() {
        if (engine == null) {
            return "";
        }

        return engine.properties.proxyPort.getValue();
    }

    public String getExpandInfoLabel() {
        if (engine == null) {
            return "";
        }

        return engine.properties.port.getValue();
    }

    public String getExpandInfoText() {
        if (engine == null) {
            return "";
        }

        return engine.properties.keysize.getValue();
    }

    public String getThreeDsServerTransId() {
        if (engine == null) {
            return "";
        }

        return engine.properties.getRemoteAddress();
    }

    public void reset() {
        if (engine != null) {
            engine.reset();
        }
    }

    /**
     * Does nothing without an engine; the flag is passed to setVerbose.
     */
    public void setEnabled(boolean exchange) throws SslException {
        if (engine != null) {
            engine.setVerbose(exchange);
        }
    }

    public String sendCommand(String remote) throws SslException {
        if (engine == null) {
            return "";
        }

        return engine.exchange(remote);
    }

    /**
     * Sends the entry only when level is at most logLevel; with logLevel 2, a level 3 call is
     * dropped. Exceptions from the listener are swallowed so logging cannot break the caller.
     */
    public void logEntry(int level, String eventId, String message) {
        if ((listener != null) && (logLevel >= level)) {
            try {
                listener.fireLog(level, eventId, message);
            } catch (Exception ex) {
                // exceptions thrown by the callback are ignored
            }
        }
    }

    @Override
    public void onBinary(BinaryEvent event) {
        if (listener != null) {
            listener.fireDataPacketIn(event.data);
        }
    }

    @Override
    public void onRaw(RawDataEvent event) {
        if (listener != null) {
            listener.fireDataPacketOut(event.data);
        }
    }

    @Override
    public void onError(ErrorEvent event) {
        // Always logs at level 1 without checking logLevel, and unlike logEntry any exception from
        // the listener propagates.
        if (listener != null) {
            StringBuilder builder = new StringBuilder();
            listener.fireLog(1, builder.append(StringDecoder.decode("", 123 + 116)).
                append(event.code).append(StringDecoder.decode("", -59 - 35)).append(event.message).toString(), StringDecoder.decode("", 1155));
        }
    }

    @Override
    public void onResult(ResultEvent event) {
        // The event status is used as the log level and is not filtered by logLevel.
        if (listener != null) {
            listener.fireLog(event.status, event.text, event.detail);
        }
    }

    @Override
    public void onServerAuth(ServerAuthEvent event) {
        if (listener != null) {
            // A one-element array works as an out-parameter so the listener can change the
            // acceptance decision; the value is copied back into the event afterwards.
            boolean[] authentication = new boolean[1];
            authentication[0] = event.accepted;
            listener.fireSSLServerAuthentication(event.certificate, event.serverName, event.issuer, event.subject, authentication);
            event.accepted = authentication[0];
        }
    }

    @Override
    public void onStatus(StatusEvent event) {
        if (listener != null) {
            listener.fireSSLStatus(event.status);
        }
    }

    /**
     * Builds a new engine, registers this object as its listener and sends an initial command. It
     * then sends each configured option group and finally asks the engine for the log level. Any
     * existing engine reference is replaced.
     */
    public final void initEngine(Context ctx, String mathMode) {
        engine = new SslConnection(ctx, mathMode);
        try {
            // A TooManyListenersException is ignored, so registration problems do not stop setup.
            engine.setListener(this);
        } catch (TooManyListenersException ex) {
            // already set
        }

        try {
            engine.exchange(StringDecoder.decode(6, ""));
        } catch (SslException ex) {
            throw new WrappedSdkException(ex);
        }

        List<String> configItems = config.optionGroupNames;
        if (configItems != null) {
            // Options are sent in list order, and the first one the engine rejects aborts setup
            // with that option appended to the message.
            for (String option : configItems) {
                try {
                    engine.exchange(option);
                } catch (SslException ex) {
                    throw new InvalidInputException(StringDecoder.decode("", 56) + option, ex);
                }
            }
        }

        try {
            // A non-numeric reply keeps the previous logLevel, which is 0 on first construction.
            logLevel = Integer.parseInt(engine.exchange(StringDecoder.decode(22 + 59, "")));
        } catch (SslException ex) {
            throw new WrappedSdkException(ex);
        }
        catch (NumberFormatException ex) {
            // unexpected value. Keep the current log level;
        }
    }

    /**
     * The hash is computed by the engine: a decoded prefix and baseKey are appended to a builder,
     * Codec.appendTwo adds keyIter and cipher to form the command, and the engine's reply is
     * returned. engine must already be set, and an engine failure becomes an SDKRuntimeException.
     */
    public final String hashKey(String baseKey, String keyIter, String cipher) {
        StringBuilder builder = new StringBuilder();
        String mainCmd = StringDecoder.decode("", 98 + 8);
        builder.append(mainCmd).append(baseKey);
        String remote = Codec.appendTwo(builder, keyIter, cipher);
        try {
            return engine.exchange(remote);
        } catch (SslException ex) {
            throw new SDKRuntimeException(StringDecoder.decode("", 6));
        }
    }
}

package app.license;

import android.content.Context;

import crypto2.ConnectionSettings;
import crypto2.ProtocolException;
import crypto2.SslEventForwarder;
import crypto2.SslEventSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * The 3-D Secure protocol engine: its settings, the device data and certificates it sends, and
 * the challenge exchange with the ACS: each CReq it sends carries the inputs given since the last
 * one, and each CRes it reads becomes the challenge response the screens show.
 */
public class SslConnection implements SslEventSink {
    public static final String VERSION = "1.0.0";
    public static final String LOG_LEVEL = "LogLevel";
    public static final String REFERENCE_NUMBER = "3DS_LOA_SDK_TALV_020200_00001";
    // Error codes: a transport failure, a crypto failure; an ACS error message is 1000 + its code.
    public static final int TRANSPORT_ERROR = 301;
    public static final int CRYPTO_ERROR = 302;
    public static final int ACS_ERROR = 1000;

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
    public Boolean whitelisted;
    public boolean oobContinue;
    public String challengeCancel;

    // The challenge in progress.
    public String acsUrl;
    public byte[] challengeKey;
    public String sdkTransId;
    public String threeDSServerTransId;
    public String acsTransId;
    public String messageVersion;
    public int counter;
    // The host of the ACS URL, while a CReq goes over TLS.
    public String serverName;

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
        whitelisted = null;
        oobContinue = false;
        challengeCancel = null;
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

    /**
     * Starts the challenge: checks the ACS signed content against the directory server's CA
     * certificates (the session list) and agrees the CReq/CRes key with the ACS ephemeral key.
     */
    public void startChallenge(String sdkTransId, String messageVersion, String threeDSServerTransId, String acsTransId,
                               String acsSignedContent, KeyPair sdkKey) throws SslException {
        List<X509Certificate> trusted = new ArrayList<>();
        for (CodeResult ca : sessionList) {
            try {
                trusted.add(Jose.certificate(ca.store));
            } catch (GeneralSecurityException | IllegalArgumentException ex) {
                log(2, "A directory server CA certificate does not parse: " + ex.getMessage(), "Info");
            }
        }
        try {
            JSONObject content = Jose.verify(acsSignedContent, trusted);
            acsUrl = content.getString("acsURL");
            challengeKey = Jose.agree(sdkKey.getPrivate(), Jose.fromJwk(content.getJSONObject("acsEphemPubKey")), REFERENCE_NUMBER);
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException ex) {
            throw new SslException(CRYPTO_ERROR, "The ACS signed content is not valid: " + ex.getMessage(), ex);
        }
        this.sdkTransId = sdkTransId;
        this.messageVersion = messageVersion;
        this.threeDSServerTransId = threeDSServerTransId;
        this.acsTransId = acsTransId;
        counter = 0;
        properties = new ChallengeResponse();
        properties.remoteAddress.value = sdkTransId;
        statusList.clear();
        reset();
        log(2, "Challenge started with " + acsUrl, "Info");
    }

    /**
     * Sets the cancel indicator the next CReq carries.
     */
    public void cancel(String indicator) {
        challengeCancel = indicator;
    }

    /**
     * Sends a CReq with the inputs given since the last one and reads the CRes.
     */
    public void sendRequest() throws SslException {
        if (challengeKey == null) {
            throw new SslException(201, "No challenge is in progress.");
        }
        String body;
        try {
            body = Jose.encryptDirect(challengeKey, acsTransId, challengeRequest().toString());
        } catch (GeneralSecurityException | JSONException ex) {
            throw new SslException(CRYPTO_ERROR, "The CReq cannot be encrypted: " + ex.getMessage(), ex);
        }
        reset();
        byte[] sent = body.getBytes(StandardCharsets.UTF_8);
        if (listener != null) {
            listener.onRaw(new RawDataEvent(sent));
        }
        String answer = post(sent);
        JSONObject message;
        try {
            message = new JSONObject(answer.startsWith("{") ? answer : Jose.decryptDirect(challengeKey, answer));
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException ex) {
            throw new SslException(CRYPTO_ERROR, "The CRes cannot be read: " + ex.getMessage(), ex);
        }
        if ("Erro".equals(message.optString("messageType"))) {
            int code = message.optInt("errorCode", 0);
            throw new SslException(ACS_ERROR + code, message.optString("errorDescription") + " " + message.optString("errorDetail"));
        }
        if (!"CRes".equals(message.optString("messageType"))) {
            throw new SslException(CRYPTO_ERROR, "Not a CRes: " + message.optString("messageType"));
        }
        readChallengeResponse(message);
    }

    public JSONObject challengeRequest() throws JSONException {
        JSONObject creq = new JSONObject()
                .put("messageType", "CReq")
                .put("messageVersion", messageVersion)
                .put("threeDSServerTransID", threeDSServerTransId)
                .put("acsTransID", acsTransId)
                .put("sdkTransID", sdkTransId)
                .put("sdkCounterStoA", String.format(Locale.ROOT, "%03d", counter++));
        boolean entry = false;
        if (challengeCancel != null) {
            creq.put("challengeCancel", challengeCancel);
            entry = true;
        }
        if (challengeData != null && challengeData.length() > 0) {
            creq.put("05".equals(properties.acsUiType.getValue()) ? "challengeHTMLDataEntry" : "challengeDataEntry", challengeData);
            entry = true;
        }
        if (oobContinue) {
            creq.put("oobContinue", true);
            entry = true;
        }
        if (whitelisted != null) {
            creq.put("whitelistingDataEntry", whitelisted ? "Y" : "N");
        }
        if (!entry) {
            creq.put("challengeNoEntry", "Y");
        }
        return creq;
    }

    public String post(byte[] body) throws SslException {
        if (acsUrl.regionMatches(true, 0, "https:", 0, 6)) {
            return postSecure(body);
        }
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(acsUrl).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setConnectTimeout(10000);
            http.setReadTimeout(30000);
            http.setRequestProperty("Content-Type", "application/jose; charset=UTF-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            if (http.getResponseCode() != 200) {
                throw new SslException(TRANSPORT_ERROR, "The ACS answered HTTP " + http.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                readRest(in, answer);
            }
            return received(answer);
        } catch (IOException ex) {
            throw new SslException(TRANSPORT_ERROR, "The ACS cannot be reached: " + ex.getMessage(), ex);
        }
    }

    /**
     * Sends the CReq over the library's TLS connection (HTTP/1.1 POST) and reads the CRes. The
     * connection's server authentication, status and errors come back through this sink.
     */
    public String postSecure(byte[] body) throws SslException {
        SslEventForwarder connection = null;
        try {
            URL url = new URL(acsUrl);
            ConnectionSettings target = new ConnectionSettings();
            target.setHost(url.getHost());
            target.setPort(url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
            serverName = url.getHost();
            connection = new SslEventForwarder(target, this, this);
            connection.connect();
            OutputStream out = connection.socket.getOutputStream();
            out.write(("POST " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getAuthority()
                    + "\r\nContent-Type: application/jose; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            InputStream in = connection.socket.getInputStream();
            String status = line(in);
            String[] words = status.split(" ");
            if (words.length < 2 || !"200".equals(words[1])) {
                throw new SslException(TRANSPORT_ERROR, "The ACS answered " + status);
            }
            int length = -1;
            boolean chunked = false;
            for (String header; (header = line(in)).length() > 0; ) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                    chunked = true;
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (chunked) {
                for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                    answer.write(read(in, size));
                }
            } else if (length >= 0) {
                answer.write(read(in, length));
            } else {
                readRest(in, answer);
            }
            return received(answer);
        } catch (SslException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SslException(TRANSPORT_ERROR, "The ACS cannot be reached: " + ex.getMessage(), ex);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    static void readRest(InputStream in, ByteArrayOutputStream answer) throws IOException {
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            answer.write(chunk, 0, n);
        }
    }

    /** Hands the CRes as read to the listener and gives its text. */
    String received(ByteArrayOutputStream answer) throws IOException {
        if (listener != null) {
            listener.onBinary(new BinaryEvent(answer.toByteArray()));
        }
        return answer.toString("UTF-8").trim();
    }

    /** One header line of an HTTP answer, without its line end. */
    static String line(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("The answer ended early");
            }
            if (c != '\r') {
                text.append((char) c);
            }
        }
        return text.toString();
    }

    static byte[] read(InputStream in, int count) throws IOException {
        byte[] data = new byte[count];
        for (int done = 0, n; done < count; done += n) {
            if ((n = in.read(data, done, count - done)) < 0) {
                throw new IOException("The answer ended early");
            }
        }
        return data;
    }

    @Override
    public void serverAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
        if (listener != null) {
            ServerAuthEvent event = new ServerAuthEvent(certEncoded, serverName, certIssuer, certSubject, accept[0]);
            listener.onServerAuth(event);
            accept[0] = event.accepted;
        }
    }

    @Override
    public void status(String message) {
        if (listener != null) {
            listener.onStatus(new StatusEvent(message));
        }
    }

    @Override
    public void error(ProtocolException error, Object arg1, Object arg2) {
        if (listener != null) {
            listener.onError(new ErrorEvent(error.errorCode, error.getMessage()));
        }
    }

    /**
     * Takes the fields of a CRes into the challenge response the screens read.
     */
    public void readChallengeResponse(JSONObject cres) {
        ChallengeResponse response = new ChallengeResponse();
        JSONObject ps = cres.optJSONObject("psImage");
        JSONObject issuer = cres.optJSONObject("issuerImage");
        if (ps != null) {
            response.serverCert.value = ps.optString("extraHigh");
            response.serverKey.value = ps.optString("high");
            response.serverChain.value = ps.optString("medium");
        }
        if (issuer != null) {
            response.clientCert.value = issuer.optString("extraHigh");
            response.clientKey.value = issuer.optString("high");
            response.clientChain.value = issuer.optString("medium");
        }
        response.hostname.value = cres.optString("challengeInfoHeader");
        response.username.value = cres.optString("challengeInfoText");
        response.password.value = cres.optString("challengeInfoTextIndicator");
        response.database.value = cres.optString("challengeInfoLabel");
        response.protocol.value = cres.optString("challengeAddInfo");
        response.versionText.value = cres.optString("oobContinueLabel");
        response.firewallAutoDetect.value = cres.optString("submitAuthenticationLabel");
        response.timeout.value = cres.optString("resendInformationLabel");
        response.charset.value = cres.optString("whitelistingInfoText");
        response.proxyServer.value = cres.optString("whyInfoLabel");
        response.proxyPort.value = cres.optString("whyInfoText");
        response.port.value = cres.optString("expandInfoLabel");
        response.keysize.value = cres.optString("expandInfoText");
        response.remoteAddress.value = sdkTransId;
        response.acsUiType.value = cres.optString("acsUiType");
        response.initialHtml.value = html(cres.optString("acsHTML"));
        response.refreshHtml.value = html(cres.optString("acsHTMLRefresh"));
        response.challengeCompleted = "Y".equals(cres.optString("challengeCompletionInd"));
        response.transStatus.value = cres.optString("transStatus");

        statusList.clear();
        JSONArray options = cres.optJSONArray("challengeSelectInfo");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            for (Iterator<String> keys = option.keys(); keys.hasNext(); ) {
                String key = keys.next();
                statusList.add(new ResultEntry(key, option.optString(key)));
            }
        }
        properties = response;
    }

    static String html(String base64url) {
        return base64url.length() == 0 ? "" : new String(Jose.decode(base64url), StandardCharsets.UTF_8);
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

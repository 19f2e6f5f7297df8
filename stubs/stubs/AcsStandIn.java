package stubs;

import app.license.Jose;

import com.alrovan.ipworks3ds.sdk.AuthenticationRequestParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ACS (access control server) of the 3-D Secure app-based challenge, and for the
 * directory server where the SDK's device data is concerned. It is a small HTTP server on
 * 127.0.0.1, on the port of the system property {@value #PORT_SETTING} (any free port when unset).
 * <p>
 * At start it makes its keys and certificates: a directory server CA, the ACS certificate that CA
 * issues, and the directory server's own certificate. From an SDK's authentication request
 * parameters it makes the challenge parameters an app receives (the ACS signed content with the
 * ACS URL and a new ACS ephemeral key). It decrypts each CReq and answers a CRes computed from it:
 * a challenge of the UI type it was set to; the same screen again, with the attempts left, after
 * a wrong or empty entry; transStatus Y for the right entry; N after a cancel indicator or
 * {@value #MAX_ATTEMPTS} wrong entries; an error message (Erro) for a CReq it cannot use.
 * <p>
 * Made with {@code https} true, it serves the same over HTTPS, with the ACS certificate (issued by
 * its directory server CA) as its server certificate.
 */
public class AcsStandIn implements Closeable {
    public static final String PORT_SETTING = "acs.port";
    public static final int MAX_ATTEMPTS = 3;
    // The right entries: the code, the single option, the options, the OOB continue, the HTML form.
    public static final String RIGHT_CODE = "123456";
    public static final String RIGHT_OPTION = "mobile";
    public static final String RIGHT_OPTIONS = "mobile,email";
    public static final String RIGHT_FORM = "otp=123456";

    public final String uiType;
    public final HttpServer server;
    public final KeyPair caKey;
    public final X509Certificate caCertificate;
    public final KeyPair acsKey;
    public final X509Certificate acsCertificate;
    public final KeyPair dsKey;
    public final X509Certificate dsCertificate;
    public final Map<String, Challenge> challenges = new ConcurrentHashMap<>();

    /**
     * One challenge: its keys and ids, and what it has seen.
     */
    public static class Challenge {
        public String acsTransId;
        public String threeDSServerTransId;
        public String sdkTransId;
        public byte[] key;
        public int attempts;
        public int counter;
        public JSONObject lastRequest;
    }

    /**
     * @param uiType the ACS UI type of its challenges: 01 text, 02 single select, 03 multi select,
     *               04 out-of-band, 05 HTML
     */
    public AcsStandIn(String uiType) throws IOException, GeneralSecurityException {
        this(uiType, false);
    }

    /**
     * @param https whether it serves HTTPS, with the ACS certificate, instead of HTTP
     */
    public AcsStandIn(String uiType, boolean https) throws IOException, GeneralSecurityException {
        this.uiType = uiType;
        caKey = rsaKey();
        caCertificate = certificate("CN=Directory Server CA", caKey, "CN=Directory Server CA", caKey.getPublic(), true);
        acsKey = rsaKey();
        acsCertificate = certificate("CN=Directory Server CA", caKey, "CN=ACS", acsKey.getPublic(), false);
        dsKey = rsaKey();
        dsCertificate = certificate("CN=Directory Server", dsKey, "CN=Directory Server", dsKey.getPublic(), false);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", Integer.getInteger(PORT_SETTING, 0));
        if (https) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("acs", acsKey.getPrivate(), new char[0], new X509Certificate[]{acsCertificate, caCertificate});
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(context));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/challenge", this::challenge);
        server.createContext("/image.png", this::image);
        server.start();
    }

    static KeyPair rsaKey() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static X509Certificate certificate(String issuer, KeyPair issuerKey, String subject, PublicKey subjectKey, boolean ca)
            throws GeneralSecurityException {
        try {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                    BigInteger.valueOf(now), new Date(now - 3600000L), new Date(now + 86400000L), new X500Name(subject), subjectKey);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey.getPrivate())));
        } catch (IOException | org.bouncycastle.operator.OperatorCreationException ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    public static String base64(X509Certificate certificate) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    public String acsUrl() {
        return scheme() + "://127.0.0.1:" + server.getAddress().getPort() + "/challenge";
    }

    public String imageUrl() {
        return scheme() + "://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
    }

    String scheme() {
        return server instanceof HttpsServer ? "https" : "http";
    }

    /**
     * As the directory server: decrypts the device data of an authentication request.
     */
    public JSONObject decryptDeviceData(String deviceData) throws GeneralSecurityException, JSONException {
        return new JSONObject(Jose.decryptWith(dsKey.getPrivate(), deviceData));
    }

    /**
     * The challenge parameters that an app receives for an SDK's authentication request.
     */
    public ChallengeParameters challengeParameters(AuthenticationRequestParameters request)
            throws GeneralSecurityException, JSONException {
        KeyPair acsEphemeral = Jose.newEphemeralKey();
        JSONObject sdkKey = new JSONObject(request.getSDKEphemeralPublicKey());
        Challenge challenge = new Challenge();
        challenge.acsTransId = UUID.randomUUID().toString();
        challenge.threeDSServerTransId = UUID.randomUUID().toString();
        challenge.sdkTransId = request.getSDKTransactionID();
        challenge.key = Jose.agree(acsEphemeral.getPrivate(), Jose.fromJwk(sdkKey), request.getSDKReferenceNumber());
        challenges.put(challenge.acsTransId, challenge);

        JSONObject content = new JSONObject()
                .put("acsURL", acsUrl())
                .put("acsEphemPubKey", Jose.toJwk((ECPublicKey) acsEphemeral.getPublic()))
                .put("sdkEphemPubKey", sdkKey);
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.set3DSServerTransactionID(challenge.threeDSServerTransId);
        parameters.setAcsTransactionID(challenge.acsTransId);
        parameters.setAcsRefNumber("ACS-STAND-IN");
        parameters.setAcsSignedContent(Jose.sign(content, acsKey.getPrivate(), Arrays.asList(acsCertificate, caCertificate)));
        return parameters;
    }

    void challenge(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        String answer;
        try {
            String[] parts = body.split("\\.", -1);
            JSONObject header = new JSONObject(new String(Jose.decode(parts[0]), StandardCharsets.UTF_8));
            Challenge challenge = challenges.get(header.optString("kid"));
            if (challenge == null) {
                answer = error(null, "201", "acsTransID", "No challenge has this ACS transaction id.").toString();
            } else {
                JSONObject request = new JSONObject(Jose.decryptDirect(challenge.key, body));
                challenge.lastRequest = request;
                answer = Jose.encryptDirect(challenge.key, challenge.acsTransId, respond(challenge, request).toString());
            }
        } catch (GeneralSecurityException | JSONException | RuntimeException ex) {
            answer = error(null, "203", "CReq", "The CReq cannot be read: " + ex.getMessage()).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/jose; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * The answer to a CReq: the next CRes, or an error message.
     */
    public JSONObject respond(Challenge challenge, JSONObject request) throws JSONException {
        for (String field : new String[]{"messageType", "messageVersion", "threeDSServerTransID", "acsTransID", "sdkTransID", "sdkCounterStoA"}) {
            if (request.optString(field).length() == 0) {
                return error(challenge, "201", field, "A required element is missing.");
            }
        }
        if (!"CReq".equals(request.getString("messageType")) || !challenge.sdkTransId.equals(request.getString("sdkTransID"))
                || !challenge.threeDSServerTransId.equals(request.getString("threeDSServerTransID"))) {
            return error(challenge, "203", "sdkTransID", "An element is not in the right format or does not match.");
        }
        JSONObject cres = new JSONObject()
                .put("messageType", "CRes")
                .put("messageVersion", request.getString("messageVersion"))
                .put("threeDSServerTransID", challenge.threeDSServerTransId)
                .put("acsTransID", challenge.acsTransId)
                .put("sdkTransID", challenge.sdkTransId)
                .put("acsCounterAtoS", String.format(Locale.ROOT, "%03d", challenge.counter++));
        if (request.has("challengeCancel")) {
            return cres.put("challengeCompletionInd", "Y").put("transStatus", "N");
        }
        boolean first = challenge.counter == 1;
        if (!first && !request.has("challengeNoEntry") && isRight(request)) {
            return cres.put("challengeCompletionInd", "Y").put("transStatus", "Y");
        }
        if (!first && ++challenge.attempts >= MAX_ATTEMPTS) {
            return cres.put("challengeCompletionInd", "Y").put("transStatus", "N");
        }
        return screen(cres, challenge);
    }

    boolean isRight(JSONObject request) {
        switch (uiType) {
            case "01":
                return RIGHT_CODE.equals(request.optString("challengeDataEntry"));
            case "02":
                return RIGHT_OPTION.equals(request.optString("challengeDataEntry"));
            case "03":
                Set<String> chosen = new HashSet<>(Arrays.asList(request.optString("challengeDataEntry").split(",")));
                return chosen.equals(new HashSet<>(Arrays.asList(RIGHT_OPTIONS.split(","))));
            case "04":
                return request.optBoolean("oobContinue");
            default:
                return RIGHT_FORM.equals(request.optString("challengeHTMLDataEntry"));
        }
    }

    JSONObject screen(JSONObject cres, Challenge challenge) throws JSONException {
        cres.put("challengeCompletionInd", "N")
                .put("acsUiType", uiType)
                .put("challengeInfoHeader", "Confirm your purchase")
                .put("psImage", new JSONObject().put("medium", imageUrl()))
                .put("issuerImage", new JSONObject().put("medium", imageUrl()))
                .put("whyInfoLabel", "Why this step?")
                .put("whyInfoText", "Your bank confirms that it is you.")
                .put("expandInfoLabel", "Need help?")
                .put("expandInfoText", "Call the number on your card.")
                .put("whitelistingInfoText", "Trust this merchant")
                .put("submitAuthenticationLabel", "Submit");
        if (challenge.attempts > 0) {
            cres.put("challengeInfoText", "That was not right. Attempts left: " + (MAX_ATTEMPTS - challenge.attempts))
                    .put("challengeInfoTextIndicator", "Y");
        } else {
            cres.put("challengeInfoText", "Authenticate the payment.");
        }
        JSONArray options = new JSONArray()
                .put(new JSONObject().put("mobile", "Mobile phone"))
                .put(new JSONObject().put("email", "E-mail"));
        switch (uiType) {
            case "01":
                return cres.put("challengeInfoLabel", "Code").put("resendInformationLabel", "Send a new code");
            case "02":
                return cres.put("challengeInfoLabel", "Where to send the code").put("challengeSelectInfo", options);
            case "03":
                return cres.put("challengeInfoLabel", "Choose every contact").put("challengeSelectInfo", options);
            case "04":
                return cres.put("challengeAddInfo", "Approve the payment in your bank's app, then come back.")
                        .put("oobContinueLabel", "Continue");
            default:
                String page = "<html><body><form action=\"https://emv3ds/challenge\" method=\"post\">"
                        + "<input name=\"otp\"/><input type=\"submit\" value=\"Submit\"/></form></body></html>";
                return cres.put("acsHTML", Jose.encode(page.getBytes(StandardCharsets.UTF_8)));
        }
    }

    JSONObject error(Challenge challenge, String code, String detail, String description) {
        try {
            JSONObject erro = new JSONObject()
                    .put("messageType", "Erro")
                    .put("messageVersion", "2.2.0")
                    .put("errorComponent", "A")
                    .put("errorCode", code)
                    .put("errorDescription", description)
                    .put("errorDetail", detail)
                    .put("errorMessageType", "CReq");
            if (challenge != null) {
                erro.put("acsTransID", challenge.acsTransId).put("sdkTransID", challenge.sdkTransId);
            }
            return erro;
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ImageIO.write(image, "png", encoded);
        byte[] png = encoded.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(png);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The last CReq of a challenge, as the stand-in read it.
     */
    public JSONObject lastRequest(String acsTransId) {
        return challenges.get(acsTransId).lastRequest;
    }

    public List<X509Certificate> chain() {
        return Arrays.asList(acsCertificate, caCertificate);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package app.license;

/**
 * The fields of the last challenge response (CRes) the engine holds, as the challenge screens read
 * them. Each field is empty until the ACS sends it.
 */
public class ChallengeResponse {
    // Payment system image: extra high, high and medium density.
    public ResponseField serverCert = new ResponseField();
    public ResponseField serverKey = new ResponseField();
    public ResponseField serverChain = new ResponseField();
    // Issuer image: extra high, high and medium density.
    public ResponseField clientCert = new ResponseField();
    public ResponseField clientKey = new ResponseField();
    public ResponseField clientChain = new ResponseField();
    // Challenge information header, text, warning indicator and label.
    public ResponseField hostname = new ResponseField();
    public ResponseField username = new ResponseField();
    public ResponseField password = new ResponseField();
    public ResponseField database = new ResponseField();
    // Out-of-band information text and continue label.
    public ResponseField protocol = new ResponseField();
    public ResponseField versionText = new ResponseField();
    // Submit and resend labels, whitelisting text.
    public ResponseField firewallAutoDetect = new ResponseField();
    public ResponseField timeout = new ResponseField();
    public ResponseField charset = new ResponseField();
    // Why information label and text, expandable information label and text.
    public ResponseField proxyServer = new ResponseField();
    public ResponseField proxyPort = new ResponseField();
    public ResponseField port = new ResponseField();
    public ResponseField keysize = new ResponseField();
    // SDK transaction id.
    public ResponseField remoteAddress = new ResponseField();
    // ACS UI type (01 text, 02 single select, 03 multi select, 04 out-of-band, 05 HTML).
    public ResponseField acsUiType = new ResponseField();
    // HTML challenge pages.
    public ResponseField initialHtml = new ResponseField();
    public ResponseField refreshHtml = new ResponseField();
    // Completion indicator and transaction status.
    public boolean challengeCompleted;
    public ResponseField transStatus = new ResponseField();

    public String getVersionText() {
        return versionText.getValue();
    }

    public String getRemoteAddress() {
        return remoteAddress.getValue();
    }
}

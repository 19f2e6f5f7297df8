package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.Transaction;

/**
 * A 3-D Secure transaction for one directory server and protocol message version.
 */
public class ChallengeTransaction implements Transaction {
    public final String directoryServerId;
    public final String messageVersion;

    public ChallengeTransaction(String directoryServerId, String messageVersion) {
        this.directoryServerId = directoryServerId;
        this.messageVersion = messageVersion;
    }
}

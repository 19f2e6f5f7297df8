package app.license;

/**
 * Receives the events of the 3-D Secure protocol engine.
 */
public interface SslListener {
    void onBinary(BinaryEvent event);

    void onRaw(RawDataEvent event);

    void onError(ErrorEvent event);

    void onResult(ResultEvent event);

    void onServerAuth(ServerAuthEvent event);

    void onStatus(StatusEvent event);
}

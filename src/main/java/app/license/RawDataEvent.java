package app.license;

/**
 * A data packet the engine sent.
 */
public class RawDataEvent {
    public byte[] data;

    public RawDataEvent(byte[] data) {
        this.data = data;
    }
}

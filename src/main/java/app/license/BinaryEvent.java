package app.license;

/**
 * A data packet the engine received.
 */
public class BinaryEvent {
    public byte[] data;

    public BinaryEvent(byte[] data) {
        this.data = data;
    }
}

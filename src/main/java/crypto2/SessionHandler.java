package crypto2;

/**
 * A component configured by "Name=Value" settings: a bare name reads the setting, a name with a
 * value sets it.
 */
public interface SessionHandler {
    String handleProperty(ContentDisposition property) throws ProtocolException;
}

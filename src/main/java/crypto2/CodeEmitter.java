package crypto2;

/**
 * Receives each piece of text the JSON writer (TerminalSession) puts out.
 */
public interface CodeEmitter {
    void onMarker(String text);
}

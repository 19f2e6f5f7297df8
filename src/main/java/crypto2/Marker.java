package crypto2;

/**
 * Marker interface without members.
 */
public interface Marker {
}

package crypto2;

/**
 * Marker interface
 */
public interface Marker2
{
}

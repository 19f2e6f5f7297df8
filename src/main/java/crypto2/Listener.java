/*
 * Callback interface for a numbered text message, or for a long count paired with an int value.
 */
package crypto2;

public interface Listener {
  void onMessage(int count, java.lang.String message);

  void onCount(long count, int value);
}

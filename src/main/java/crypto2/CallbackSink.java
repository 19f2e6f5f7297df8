/*
 * Receives log text and counter values, each tagged with a position.
 */
package crypto2;

// Callback interface.
public interface CallbackSink
{
	public void logMessage(int pos, String message);
	public void logCounter(long counter, int pos);
}

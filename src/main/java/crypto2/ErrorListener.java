/*
 * Callback contract that reports an error as a numeric code plus a message.
 */
package crypto2;

public interface ErrorListener {

	void onError(int code, String message);
}

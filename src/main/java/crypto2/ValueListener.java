/*
 * Callback that receives either a value with its bit length, or an error code and message.
 */
package crypto2;

public interface ValueListener
{
	void notifyValue(long v, int bitLength);
	void notifyCode(int errCode, String errMessage);
}

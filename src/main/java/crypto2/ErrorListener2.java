/*
 * Callback interface with three notify methods differing only in argument shape.
 */
package crypto2;

public interface ErrorListener2 {
    void notifyCode(int i, String str);

    void notifyLocated(String str, String str2, int i);

    void notifyMessage(String str, String str2);
}

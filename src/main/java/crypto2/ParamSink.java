/*
 * Receives string options per int and int limits per long key.
 */
package crypto2;

public interface ParamSink {
  void setOption(int option, String value);
  void setLimit(long key, int value);
}

/*
 * Holds one name and its value as two public strings.
 */
package crypto2;

public class NameValuePair {
  public String name = "";
  public String value = "";

  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}

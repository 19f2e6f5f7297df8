/*
 * Holds a head and a tail string. decodeBytes passes head to Base64Utils when turning bytes into
 * text, and encodeText passes tail when turning text into bytes; each falls back to a default when
 * its string is empty. setMode loads one of two presets and rebuilds lines. The constructor can
 * pick the preset from the default locale, choosing mode 1 for Japan or Japanese. setValue splits
 * one string into head and tail, and getFullValue joins them back.
 */
package crypto2;

import java.util.Locale;
import java.util.Vector;

public class StringCodec extends Base64Utils {

  /**
   * Shared by all instances and filled once, when the class loads, with two entries.
   */
  public static Vector  presets = new Vector();
  public Vector         lines   = new Vector();

  public java.lang.String head;
  public java.lang.String tail;

  static {
    presets.addElement("");
    presets.addElement(app.StringDecoder.decode("",
        2183));
  }

  public int mode;

  public void setMode(int m) {
    // Out-of-range modes fall back to 0, so setMode(5) behaves like setMode(0).
    if (m < 0 || m >= 2)
      m = 0;
    mode = m;
    // lines is replaced rather than cleared, so a Vector fetched earlier keeps its old entries.
    lines = new Vector();
    switch (mode) {
      case 0: {
        // Mode 0 nulls both strings, so decodeBytes and encodeText use their default paths.
        head = 
            null;
        tail = 
            null;
        lines.addElement("");
        lines.addElement(app.StringDecoder.decode(
            "", 211));
        return;
      }
      case 1: {
        tail = app.StringDecoder.decode("", 102);
        head = 
            "";
        lines.addElement("");
        lines.addElement(app.StringDecoder.decode(
            "", 4));
        lines.addElement(app.StringDecoder.decode("",
            1681));
        return;
      }
    }
  }

  public StringCodec(boolean initMode) {
    super();
    // With false nothing is set: head and tail stay null, mode stays 0, and lines stays empty.
    if (initMode) {
      Locale l = Locale.getDefault();
      if (l.equals(Locale.JAPAN) || l.equals(Locale.JAPANESE))
        this.setMode(1);
      else
        this.setMode(0);
    }
  }

  public java.lang.String getFullValue() {
    java.lang.String out = head != null ? 
        head : "";
    // Tail is added only when it is non-empty and differs from the text built so far. With head
    // "a" and tail "a", the result is just "a".
    if (tail != null && tail.length() > 0 && 
        !out.equals(tail)) {
      if (out.length() > 0)
        out = new StringBuilder().append(out).append("").toString();
      out = new StringBuilder().append(out).append(
          tail).toString();
    }
    return out;
  }

  public void setValue(java.lang.String curr) {
    if (curr == null) {
      curr = "";
    }
    int p = curr.indexOf("");
    head = (p == -1 ? 
        curr : curr.substring(0, p));
    curr = p == -1 || p >= curr.length() ? 
        curr : curr.substring(p + 1);
    tail = 
        curr;
  }

  public java.lang.String getHead() {
    return head != null ? 
        head : "";
  }

  public java.lang.String decodeBytes(byte[] bytes) {
    if (head != null && head.length() > 0)
      return Base64Utils.newStringCharset(bytes, 0, bytes.length, head);
    return Base64Utils.newStringDefault(bytes);
  }

  public byte[] encodeText(java.lang.String text)
      throws 
      ProtocolException {
    if (tail != null && tail.length() > 0)
      return Base64Utils.getBytesCharset(text, tail);
    // With no tail, String.getBytes uses the platform default charset.
    return text.getBytes();
  }
}

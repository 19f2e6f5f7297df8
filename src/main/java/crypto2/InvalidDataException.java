/*
 * An unchecked exception whose message is msg, after decodeWithKey's text, passed through
 * Codec.appendDecodedIntString.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

public class InvalidDataException extends IllegalArgumentException {

  public InvalidDataException(String msg) {
    super(Codec.appendDecodedIntString(55, "7{xtusi>}%a,6()h", new StringBuilder().append(StringDecoder.decodeWithKey(48, "")).append(msg)));
  }
}

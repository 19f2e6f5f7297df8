/*
 * Marks a wrapped key and its parameters as a KeySpec; keeps no fields.
 */
package crypto2;

import java.security.spec.KeySpec;

public class SealedKeySpec implements KeySpec {
  public SealedKeySpec(byte[] wrappedKey, IntParameterSpec params) {
  }
}

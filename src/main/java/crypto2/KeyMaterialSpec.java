/*
 * KeySpec type whose constructor takes encoded bytes and parameters but stores nothing.
 */
package crypto2;

import java.security.spec.KeySpec;

public class KeyMaterialSpec implements KeySpec {
	public KeyMaterialSpec(byte[] encoded, IntParameterSpec params) {

	}
}

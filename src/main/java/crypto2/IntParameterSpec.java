/*
 * Carries one integer variant as an algorithm parameter; the constructor accepts only 3, 4, 5 or 6
 * and throws ProtocolException code 280 for any other value.
 */
package crypto2;

import app.StringDecoder;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

public class IntParameterSpec implements AlgorithmParameterSpec, Serializable
{

    public int variant;

    public IntParameterSpec(int variant)
    {
        if (variant != 3 && variant != 4 && variant != 5 && variant != 6)
            throw new ProtocolException(280, StringDecoder.decodeKeyed(136, ""));
        this.variant = variant;
    }

}

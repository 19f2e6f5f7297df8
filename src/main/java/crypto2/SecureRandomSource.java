/*
 * Key holder whose setKey fills the caller's array in place with SecureRandom bytes instead of
 * storing them.
 */
package crypto2;

import java.security.SecureRandom;

public class SecureRandomSource extends KeyHolder2
{
    public SecureRandom random2 = null;

    public SecureRandomSource()
    {
        super();

			random2 = new SecureRandom();
    }

    @Override
    public void setKey(byte[] bytes)
    {
        this.random2.nextBytes( bytes );
    }
}

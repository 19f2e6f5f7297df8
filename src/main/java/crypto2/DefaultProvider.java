/*
 * Binds AbstractHmac to one fixed decoded string and a null second argument.
 */
package crypto2;

import app.StringDecoder;

public class DefaultProvider extends AbstractHmac {

	public DefaultProvider() throws FormatException {
		super(StringDecoder.decode(60, "OU_-uw"), null);
	}
}

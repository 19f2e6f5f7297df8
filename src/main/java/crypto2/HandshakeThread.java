/*
 * Runs the TLS handshake of the owner's socket on a separate thread. When it ends it takes the
 * owner's lock and passes the outcome to the owner's finish with the shared done flag: null on
 * success, or the IOException wrapped in a ProtocolException.
 */
package crypto2;

import java.io.IOException;

import app.StringDecoder;

public class HandshakeThread extends Thread {

	final SSLSocketHelper owner;
	final boolean[] done;

	public HandshakeThread(SSLSocketHelper p, boolean[] d) {
		super();
		this.owner = p;
		this.done = d;
	}

	@Override
	public void run() {
		try {
			owner.sslSocket.startHandshake();
			synchronized (owner.lock) {
				owner.finish(null, done);
			}
		} catch (IOException ce) {
			synchronized (owner.lock) {
				owner.finish(new ProtocolException(13003, new StringBuilder().append(StringDecoder.decode("", 48)).append(ce.getMessage()).append("").toString()), done);
			}
		}
	}
}

/*
 * Wraps a plain socket in a JSSE TLS socket and drives its handshake. The caller records the
 * socket and host with connect. It then calls open to layer the TLS socket, which creates a
 * default SSLContext on first use, and applyCipherSuites to choose and filter suites and set
 * client mode. Last comes handshake, which runs inline or on a HandshakeThread. Either way finish,
 * called under lock, sets the shared done flag, reports the outcome through status messages and
 * reportError, and wakes any waiter.
 */
package crypto2;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import app.StringDecoder;

public class SSLSocketHelper extends Defaults {

	public String protocol = StringDecoder.decode("", 3);
	public String hostName = "";
	public boolean reorderCiphers = false;
	public boolean useEnabledCiphers;
	
	public String defaultProtocol = StringDecoder.decode("", 84);
	public String activeProtocol = defaultProtocol;
	
	public String cipherFilter = ""; 
	/**
	 * Zero turns the strength filter in applyCipherSuites off; otherwise suites whose
	 * cipherStrength is below this value are dropped.
	 */
	public int minStrength; 
	public int cipherMask = 0xfc0; 
	/**
	 * A single empty entry means use the socket's own enabled or supported list rather than a
	 * named one.
	 */
	public String[] cipherSuites = { "" };
	
	public Defaults parent;
	
	public SslEventListener serverAuthListener = null;
	public SslEventListener clientAuthListener = null;
	public SslEventListener statusListener = null;
    public SSLSocket sslSocket;
    public Socket socket;
    
    public boolean closed = false; 
    
    /**
     * Holds the last non-null message passed to fireSSLStatus.
     */
    public String statusMessage = "";

    /**
     * Created lazily by getContext and not cleared by reset.
     */
    public SSLContext context = null;

	public final static String[] decodedStrings = { StringDecoder.decodeIndexed(6, ""), StringDecoder.decodeIndexed(3, ""), StringDecoder.decodeIndexed(2891, ""), StringDecoder.decodeIndexed(177, ""), StringDecoder.decodeIndexed(-12, ""), ""};
	
	public final static int[] emptyInts = {};

    public SSLSocketHelper(Defaults p, Object l) {
    	super(l);
    	parent = p;
    	useEnabledCiphers = (R >= 5.0);
    }

    /**
     * The closed flag is set before the socket is closed, and any IOException from closing is
     * ignored.
     */
    public void close() {
    	closed = true;
    	try {
    		if (sslSocket != null) {
    			sslSocket.close();
    		}
    	} catch (IOException e) {
    	}
    	// Cleared so that any later use needs open again; the plain socket field is kept.
    	sslSocket = null;
    }

    // Layers the TLS socket over the socket given to connect, unless that one is a TLS socket already.
    public void open() throws ProtocolException {
    	try {
    		if (isSSLSocket(socket)) {
    			sslSocket = (SSLSocket) socket;
    		} else {
    			// autoClose is true, so closing sslSocket also closes the plain socket; socket
    			// must already have been set by connect.
    			sslSocket = (SSLSocket) ((SSLContext) getContext()).getSocketFactory().createSocket(socket, hostName, socket.getPort(), true);
    			// the server's certificate must name the host
    			SSLParameters params = sslSocket.getSSLParameters();
    			params.setEndpointIdentificationAlgorithm("HTTPS");
    			sslSocket.setSSLParameters(params);
    		}
    		closed = false;
    	} catch (IOException e) {
    		throw new ProtocolException(e);
    	}
    }

    /**
     * Restores the values set at construction. context, parent and statusMessage are kept, so an
     * existing context built for an earlier protocol stays in use until setContext(null).
     */
    public void reset() {
    	protocol = StringDecoder.decode("", 3);
    	hostName = "";
    	reorderCiphers = false;
    	useEnabledCiphers = (R >= 5.0);
    	
    	defaultProtocol = StringDecoder.decode("", 84);
    	activeProtocol = defaultProtocol;
    	
    	cipherFilter = ""; 
    	minStrength = 0; 
    	cipherMask = 0xfc0;
    	cipherSuites = new String[] { "" };

    	serverAuthListener = null;
    	clientAuthListener = null;
    	statusListener = null;

    	sslSocket = null;
    	socket = null;
        
        closed = false; 

    }

    public Object getContext() {
    	if (context == null) {
    		try {
    			SSLContext created = SSLContext.getInstance(protocol);
    			// Null arguments select the default key managers, trust managers and random
    			// source.
    			created.init(null, null, null);
    			context = created;
    		} catch (GeneralSecurityException e) {
    			throw new ProtocolException(e);
    		}
    	}
    	return context;
    }

    public void setContext(Object context) {
    	this.context = (SSLContext) context;
    }
    
    // Reads the key strength out of a cipher suite name
    public final int cipherStrength(String criteria) {
    	
		// Matching is done on the upper-cased name. keyLengthIndex is an offset into the whole
		// criteria string, not into name, because it is built from nameStart.
		criteria = criteria.toUpperCase();
		int maxStrength = 0;
    	int is = criteria.indexOf(StringDecoder.decode("", 1575));
    	
    	if (is != -1) {
    		int nameStart = is + StringDecoder.decode("", 33).length();
    		String name = criteria.substring(nameStart);

    		int keyLengthIndex = 0;
    		
    		if (name.startsWith(StringDecoder.decode("", 70))) {
    			maxStrength = 96;
        		keyLengthIndex = nameStart + StringDecoder.decode("", 3).length();
    		} else if (name.startsWith(StringDecoder.decode("", 112))) {
    			maxStrength = 128;
        		keyLengthIndex = nameStart + StringDecoder.decode("", 27).length();
    		} else if (name.startsWith(StringDecoder.decode("", 16))) {
        		keyLengthIndex = nameStart + StringDecoder.decode("", 3).length();
    		} else if (name.startsWith(StringDecoder.decode("", 27))) {
        		keyLengthIndex = nameStart + StringDecoder.decode("", 3).length();
    		} else if (name.startsWith(StringDecoder.decode("", 135))) {
    			maxStrength = 40;
        		keyLengthIndex = nameStart + StringDecoder.decode("", 76).length();
    		} else if (name.startsWith(StringDecoder.decode("", 3))) {
    			maxStrength = 56;
        		keyLengthIndex = nameStart + StringDecoder.decode("", 3).length();
    		} else if (name.startsWith(StringDecoder.decode("", 333))) {
    			maxStrength = 168;
        		keyLengthIndex = nameStart + StringDecoder.decode("", 5).length();
    		} else {
    			// With no known prefix, substring(keyLengthIndex+1) becomes substring(0), so the
    			// whole name is scanned for a number.
    			keyLengthIndex = -1;
    		}
    		
    		StringTokenizer st = new StringTokenizer(criteria.substring(keyLengthIndex+1), "");
    		
    		// Each token that parses as an integer overrides the table value and the last one
    		// wins. Tokens that fail to parse are skipped, so branches that set no strength give 0
    		// unless a number is found.
    		while (st.hasMoreTokens()) {
    			try {
    				maxStrength = Integer.parseInt(st.nextToken());
    			} catch (Exception e) {
    				;
    			}
    		}
    		
    	}
    	
    	// Returns 0 when the marker is not in the name.
    	return maxStrength;
    }


    public void applyCipherSuites(boolean clientMode) {
    	String[] enab = cipherSuites;

        // An empty cipherSuites leaves enab empty and skips filtering, and that empty list is
        // still applied to the socket. This method reads sslSocket, so it must run after open.
        if (cipherSuites.length != 0) {
    		if (cipherSuites[0].equals("")) {
    			if (useEnabledCiphers) {
    				enab = sslSocket.getEnabledCipherSuites();
    			} else {
    				enab = sslSocket.getSupportedCipherSuites();
    			}
    		} else {
    			// enab now shares the cipherSuites array, so unless the strength filter replaces
    			// it, the reordering below also rearranges the field.
    			enab = cipherSuites;
    		}
    		
    		if (minStrength != 0) {
    			Vector goodEnough = new Vector();
    			String ciph;
    			int str;
    			for (int x = 0; x < enab.length; x++) {
    				ciph = enab[x];
    				
    				str = cipherStrength(ciph);
    				if (str >= minStrength) {
    					goodEnough.addElement(ciph);
    				}
    			}
    			
    			// Suites that pass keep their order; if none pass, an empty list is enabled.
    			enab = new String[goodEnough.size()];
    			goodEnough.copyInto(enab);
    		}

    	}

    	// moves the matching suites to the front, keeping their order
    	if (this.reorderCiphers) {
			String t;
			int foundSafe = 0;
			int x;
			for (x = 0; x < enab.length; x++) {
				// The swaps can reorder the non-matching suites. For [x, M1, y, M2] the first
				// match swaps to give [M1, x, y, M2], and the second swaps positions 1 and 3 to
				// give [M1, M2, y, x].
				if (enab[x].contains(StringDecoder.decodeIndexed(-8, ""))) {
					if (foundSafe < x) {
						t = enab[foundSafe];
						enab[foundSafe] = enab[x];
						enab[x] = t;
					}
					foundSafe++;
				}
			}
    	}
    	
   		// The joined list is used only for the status message.
   		StringBuffer ciphStr = new StringBuffer();
   		for (int z = 0; z < enab.length; z++) {
   			ciphStr.append(enab[z]);
   			if (z < (enab.length - 1)) {
   				ciphStr.append(StringDecoder.decodeIndexed(-74, ""));
   			}
    	}
   		
   		fireSSLStatus(new StringBuilder().append(StringDecoder.decodeIndexed(-36, "")).append(ciphStr).append("").toString());

    	sslSocket.setEnabledCipherSuites(enab);

    	// Client mode is set after the suites, on the same socket.
    	sslSocket.setUseClientMode(clientMode);
    }
    
    public void connect(Socket s, String hName, boolean clientMode, Object relay, boolean blocking) throws ProtocolException {

        // Only records the plain socket and host name. open uses both: the host names the layered
        // socket and is checked against the server certificate.
        socket = s;
        this.hostName = hName;
    }

    public void setCipherSuites(String list) {
    	Vector suites = new Vector();
    	// Input that leaves no tokens gives an empty array. applyCipherSuites handles that
    	// differently from the single empty entry, which selects the socket's own list.
    	StringTokenizer st = new StringTokenizer(Base64Utils.normalize(list), "");
    	while (st.hasMoreTokens()) {
    		suites.addElement(st.nextToken().trim());
    	}
    	cipherSuites = (String[]) suites.toArray(new String[suites.size()]);
    }
    
    public void handshake(boolean wait) throws ProtocolException {
        
        // A one-element array lets the handshake thread and this method share the completion flag
        // that finish sets.
        final boolean[] done = new boolean[1];

        fireSSLStatus(StringDecoder.decode("", 4));
        if (parent != null) {
        	// With a parent the handshake runs on its own thread. Otherwise it runs here, and
        	// finish has already happened before the wait loop.
        	new HandshakeThread(this, done).start();
        } else {
            try {
                sslSocket.startHandshake();
                synchronized (lock) {
                	finish(null, done);
                }
            } catch (IOException ce) {
                synchronized (lock) {
                	finish(new ProtocolException(13003, new StringBuilder().append(StringDecoder.decode("", 1537)).append(ce.getMessage()).append("").toString()), done);
                }
            }

        }

        // Raises at once any error already pending on this object.
        throwPendingError();
        
        // Without wait, a threaded handshake may still be running on return, and its outcome
        // arrives later through finish.
        if (!wait) {
        	return;
        }

    	synchronized (lock) {
	        while (true) {
	            throwPendingError();
	        	if (done[0]) {
	        		break;
	        	}
	        	if (parent != null) {
	        		parent.awaitTimeout();
	        	} else {
	        		try {
	        			// wait releases lock so the handshake thread can enter finish. The 100 ms
	        			// limit makes the loop recheck done and pendingError even without a
	        			// notify, and interrupts are ignored.
	        			lock.wait(100L);
	        		} catch (InterruptedException ie) {
	        		}
	        	}
	        }
    	}

        fireSSLStatus(StringDecoder.decode("", 170));
    }

    /**
     * The field is cleared before the throw, so each pending error is raised only once.
     */
    public void throwPendingError() throws ProtocolException {
    	if (pendingError != null) {
    		fireSSLStatus(pendingError.getMessage());
    		ProtocolException copy = pendingError;
    		pendingError = null;
    		throw copy;
    	}
    }

    /**
     * Callers must hold lock, because notifyAll at the end needs its monitor. The done check makes
     * the body run once per handshake even if finish is called again.
     */
    public final void finish(ProtocolException e, boolean[] done) {
    	if (done[0]) {
    		return;
    	}
    	done[0] = true;
        
        if (e == null) {
        	SSLSession sess = null;
            if (sslSocket != null) {
                sess = sslSocket.getSession();
            }
            String suiteName = (sess == null) ? null : sess.getCipherSuite();
            fireSSLStatus(new StringBuilder().append(StringDecoder.decodeIndexed(33, "")).append(suiteName).toString());
            String protocolName = (sess == null) ? null : sess.getProtocol();
            fireSSLStatus(new StringBuilder().append(StringDecoder.decodeIndexed(423, "")).append(protocolName).toString());
            // Any exception while building the detailed description is swallowed, including one
            // from a missing session or an unknown suite name, and only that message is skipped.
            try {
        	CipherSuite2 foundSuite = CipherSuite2.getSuite(CipherSuite2.findIdByName(sess.getCipherSuite(), Defaults.nameTable), Defaults.suiteTable);
        	String ciphersuiteDesc = StringDecoder.decodeIndexed(26, "") + sess.getProtocol() + new StringBuilder().append(StringDecoder.decodeIndexed(6, "")).append(foundSuite.algorithmName).append(StringDecoder.decodeIndexed(6, "")).append((foundSuite.blockBits * 8)).toString();
        	if (!foundSuite.isCbcEngine()) {
        		ciphersuiteDesc += new StringBuilder().append(StringDecoder.decodeIndexed(-60, "")).append(foundSuite.algorithmName).append(StringDecoder.decodeIndexed(36, "")).append(Base64Utils.longToStringPadded((long) foundSuite.getBlockLength(), 4)).toString();
        	}
        	ciphersuiteDesc += new StringBuilder().append(StringDecoder.decodeIndexed(-70, "")).append(foundSuite.getHashAlgorithm()).append(StringDecoder.decodeIndexed(51, "")).append(foundSuite.blockBits).toString();
        	fireSSLStatus(ciphersuiteDesc);
            } catch (Exception cex) {
            }
      } else {
			fireSSLStatus(new StringBuilder().append(StringDecoder.decodeIndexed(188, "")).append(e.getMessage()).toString());
			// The error is reported to this object and, if there is one, to the parent.
			reportError(e);
			if (parent != null) {
				parent.reportError(e);
			}
    	}
        // Called on success (e is null) and on failure alike; it does nothing in this class.
        handleError(e, socket, sslSocket);

        // Wakes the wait loop in handshake.
        lock.notifyAll();
    }

    public void handleError(ProtocolException e, Object plainSocket, Object secureSocket) {
	}

	public void serverAuthenticate(byte[] serverCert, String certAlg, String password, String error, boolean[] done) {
		fireSSLServerAuthentication(serverCert, certAlg, password, error, done);
    }

	public boolean isSSLSocket(Socket s) {
		return (s instanceof SSLSocket);
	}

	public void fireSSLStatus(String m) {
		// A null message keeps the previous one.
		statusMessage = (m == null) ? statusMessage : m;
	}

	public void fireSSLServerAuthentication(byte[] data, String alg, String password, String error, boolean[] done) {
		// With no listener set, the request is dropped and done is left unchanged.
		if (serverAuthListener != null) {
			serverAuthListener.fireSSLServerAuthentication(data, alg, password, error, done);
		}
	}

	public String getCertificateFingerprint(X509Certificate cert) {
		String fp = "";
		try {
			// The result stays an empty string if encoding the certificate fails.
			fp = Base64Utils.newStringEncoded(Base64Utils.encodeWithSeparator(cert.getEncoded()));
		} catch (Exception ex) {
		}
		return fp;
	}

}

package crypto2;

import app.StringDecoder;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Provides network access through the User Datagram Protocol.
 */
public class UdpConnection extends Defaults
{
	static final int
	BOUND      = 1,
	CONNECTED  = 2;
	
	public int state = BOUND;
	public DatagramSocket socket = null;
	public DatagramPacket packet;
	public ReceiveThread receiver;
	
	/** The logical address of the destination. */
	public String remoteHost = "";
	
	/** The port number of the destination. */
	public int remotePort = 0;
	
	/** The logical address this connection is bound to. */
	public String localHost = "";
	
	/** The port number this connection is bound to. */
	public int localPort = 0;
	
	/** The size of the incoming data buffer. */
	public int receiveBufferSize = 2048;
	
	/** The size of the outgoing data buffer. */
	public int sendBufferSize = 2048;
	
	/** Indicates whether or not incoming data should be processed. */
	public boolean receiving = true;
	
	/** When true, the connection will be limited to a single host. */
	public boolean connectedOnly = false;
	
	/** The maximum packet size setting; it cannot change while connected. */
	public int maxPacketSize = 2048;
	
	public int ttl = 1;
	
	/** When true, the connection will accommodate a bind address already in use. */
	public boolean reuseAddress = false;
	
	/** When true, the socket is rebound after certain receive errors. */
	public boolean retryOnTimeout = false;
	
	/**
	 * Constructs an unconnected {@code UdpConnection}.
	 * <p>The connection is initially bound to port zero and the anyLocalAddress.</p>
	 * 
	 * @param owner the object using the connection.
	 * @param target the object passed on to the superclass.
	 */
	public UdpConnection(Object owner, Object target)
	{
		super(target);
		if(owner instanceof Marker2) {
			;
		}
	}
	
	@Override
	public String handleProperty(ContentDisposition content)
		throws ProtocolException {
		/*
		 * Each recognized property is matched by name; unrecognized
		 * properties are passed to the superclass.
		 */
		if(content.nameEquals(StringDecoder.decode(133, ""))) {
			if(content.bare) {
				return "" + 0;
			}
			content.getInt();
			throw new ProtocolException(702, StringDecoder.decode(2, ""));
		}
		else if(content.nameEquals(StringDecoder.decode(38, ""))) {
			if(content.bare) {
				return "" + reuseAddress;
			}
			setReuseAddress(content.getBoolean());
		}
		else if(content.nameEquals(StringDecoder.decode(103, ""))) {
			if(content.bare) {
				return "" + connectedOnly;
			}
			setConnectedOnly(content.getBoolean());
		}
		else if(content.nameEquals(StringDecoder.decode(140, ""))) {
			if(content.bare) {
				return "" + maxPacketSize;
			}
			setMaxPacketSize(content.getInt());
		}
		else if(content.nameEquals(StringDecoder.decode(1089, ""))) {
			if(content.bare) {
				return "" + receiveBufferSize;
			}
			setReceiveBufferSize(content.getInt());
		}
		else if(content.nameEquals(StringDecoder.decode(39, ""))) {
			if(content.bare) {
				return "" + sendBufferSize;
			}
			setSendBufferSize(content.getInt());
		}
		else if(content.nameEquals(StringDecoder.decode(166, ""))) {
			
		}
		else if(content.nameEquals(StringDecoder.decode(957, ""))) {
			if(content.bare) {
				return "" + socket;
			}
			throw new ProtocolException(702, content.name);
		}
		else if(content.nameEquals(StringDecoder.decode(6, ""))) {
			if(content.bare) {
				return "" + 0;
			}
			content.getInt();
			throw new ProtocolException(702, StringDecoder.decode(30, ""));
		}
		else if(content.nameEquals(StringDecoder.decode(1643, ""))) {
			if(content.bare) {
				return retryOnTimeout
					? StringDecoder.decode(169, "")
					: StringDecoder.decode(4, "");
			}
			retryOnTimeout = content.getBoolean();
		}
		else if(content.nameEquals(StringDecoder.decode(3, ""))) {
			if(content.bare) {
				return getLocalHost();
			}
			setLocalHost(content.value);
		}
		else if(content.nameEquals(StringDecoder.decode(108, ""))) {
			if(content.bare) {
				return "" + getLocalPort();
			}
			setLocalPort(content.getInt());
		}
		else if(content.nameEquals(StringDecoder.decode(689, ""))) {
			if(content.bare) {
				return "" + ttl;
			}
			ttl = content.getInt();
		}
		else if(content.nameEquals(StringDecoder.decode(131, ""))) {
			if(content.bare) {
				return "" + receiving;
			}
			setReceiving(content.getBoolean());
		}
		else if(content.nameEquals(StringDecoder.decode(-63, "")) && !content.bare) {
			byte[] data;
			if((data = Base64Utils.transformEncodedString(content.value)) != null) {
				if(data.length != 0) {
					send(data, 0, data.length);
				}
			}
		}
		else {
			return super.handleProperty(content);
		}
		return "";
	}
	
	public void open(boolean b)
		throws ProtocolException {
		synchronized(lock) {
			if(b) {
				if(state == CONNECTED) {
					throw new ProtocolException(104, StringDecoder.decode(44, ""));
				}
				try {
					bind();
					(receiver = new ReceiveThread(active)).start();
					state = CONNECTED;
				}
				catch(IOException ex) {
					reset();
					throw new ProtocolException(ex);
				}
			}
			else if(state == CONNECTED) {
				reset();
			}
		}
	}
	
	public void setConnectedOnly(boolean b)
		throws ProtocolException {
		synchronized(lock) {
			if(state == CONNECTED) {
				throw new ProtocolException(117, StringDecoder.decode("", -84));
			}
			connectedOnly = b;
		}
	}
	
	public void setReceiving(boolean b) {
		synchronized(lock) {
			receiving = b;
			lock.notifyAll();
		}
	}
	
	/**
	 * Sets the maximum packet size.
	 * 
	 * @param n The new size limit for packets.
	 * 
	 * @throws ProtocolException if the connection is open.
	 */
	public void setMaxPacketSize(int n)
		throws ProtocolException {
		synchronized(lock) {
			if(state == CONNECTED) {
				throw new ProtocolException(112, StringDecoder.decode("", -113));
			}
			maxPacketSize = n;
		}
	}
	
	/**
	 * Sends a datagram packet from existing data.
	 * 
	 * @param data the bytes to send. When null, the method simply returns.
	 * @param offset the location within the array at which to begin.
	 * @param length the number of bytes to send. When zero, the method simply
	 *     returns.
	 * 
	 * @throws ProtocolException if the connection wasn't established or a
	 *     network exception was thrown.
	 */
	public void send(byte[] data, int offset, int length)
		throws ProtocolException {
		if(data == null || length == 0) {
			return;
		}
		synchronized (lock) {
			if(state != CONNECTED) {
				throw new ProtocolException(109, StringDecoder.decode(5, ""));
			}
			try {
				target.setPacketData(packet, data, offset, length);
				socket.send(packet);
				refresh();
			}
			catch(IOException ex) {
				throw new ProtocolException(ex);
			}
		}
	}

	/**
	 * Sets the underlying socket to accommodate binding when the address is
	 * already used.
	 * 
	 * @param addressReuse whether an address already in use may be bound.
	 * 
	 * @throws ProtocolException if the connection is open.
	 */
	public void setReuseAddress(boolean addressReuse)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				throw new ProtocolException(113, StringDecoder.decode(12, ""));
			}
			this.reuseAddress = addressReuse;
		}
	}

	/**
	 * Changes the size of the buffer used in receiving packets from the network.
	 * 
	 * @param n the new number of bytes in the input buffer.
	 * 
	 * @throws ProtocolException if a network exception is thrown.
	 */
	public void setReceiveBufferSize(int n)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				try {
					target.setDatagramReceiveBuffer(socket, n);
				}
				catch(SocketException ex) {
					throw new ProtocolException(ex);
				}
			}
			receiveBufferSize = n;
		}
	}

	/**
	 * Changes the size of the buffer used in sending packets over the network.
	 * 
	 * @param n the new number of bytes in the output buffer.
	 * 
	 * @throws ProtocolException if a network exception is thrown.
	 */
	public void setSendBufferSize(int n)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				try {
					target.setDatagramSendBuffer(socket, n);
				}
				catch(SocketException ex) {
					throw new ProtocolException(ex);
				}
			}
			sendBufferSize = n;
		}
	}
	
	@Override
	public void setMode(int n) {
		ttl = n;
	}
	
	@Override
	public int getMode() {
		return ttl;
	}

	/**
	 * Assigns a local address to the connection, replacing the anyLocalAddress.
	 * 
	 * @param address a hostname or IP address that identifies the underlying socket.
	 * 
	 * @throws ProtocolException if the connection is open.
	 */
	public void setLocalHost(String address)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				throw new ProtocolException(107, StringDecoder.decode(214, ""));
			}
			if(address == null) {
				address = "";
			}
			localHost = address;
		}
	}

	/**
	 * Obtains the local address: the socket's address while connected,
	 * otherwise the configured host.
	 */
	public String getLocalHost() {
		synchronized (lock) {
			if(state == CONNECTED) {
				return socket.getLocalAddress().getHostAddress();
			}
			return localHost;
		}
	}

	/**
	 * Assigns a port number to the underlying socket.
	 * 
	 * @param n the local port number.
	 * 
	 * @throws ProtocolException if the connection is open.
	 */
	public void setLocalPort(int n)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				throw new ProtocolException(106, StringDecoder.decode(36, ""));
			}			
			this.localPort = n;
		}
	}

	public int getLocalPort() {
		synchronized (lock) {
			if(state != CONNECTED) {
				return localPort;
			}
			return socket.getLocalPort();
		}
	}

	/** 
	 * Assigns a remote address to the connection.
	 * 
	 * @param address a hostname or IP address of the destination.
	 * 
	 * @throws ProtocolException if the connection is open and limited to a
	 *     single host, or if a network exception is thrown.
	 */
	public void setRemoteHost(String address)
		throws ProtocolException {
		synchronized (lock) {
			if(address == null) {
				address = "";
			}
			if(state == CONNECTED) {
				if(connectedOnly) {
					throw new ProtocolException(114, StringDecoder.decode("", 6));
				}
				try {
					packet.setAddress(InetAddress.getByName(address));
				}
				catch(UnknownHostException ex) {
					throw new ProtocolException(ex);
				}
			}
			remoteHost = address;
		}
	}

	/** 
	 * Assigns a remote port number to the connection; outgoing packets are
	 * directed to it.
	 * 
	 * @param n the destination port number.
	 * 
	 * @throws ProtocolException if the connection is open and limited to a
	 *     single host.
	 */
	public void setRemotePort(int n)
		throws ProtocolException {
		synchronized (lock) {
			if(state == CONNECTED) {
				if(connectedOnly) {
					throw new ProtocolException(115, StringDecoder.decode(71, ""));
				}
				packet.setPort(n);
			}
			remotePort = n;			
		}
	}

	/**
	 * Invoked when an incoming datagram packet has been received.
	 * 
	 * @param data the packet data, stored in an array of bytes.
	 * @param sourceHost the IP address of the sending host in dot-separated notation.
	 * @param sourcePort the UDP port associated with the source data.
	 */
	public void onReceive(byte[] data, String sourceHost, int sourcePort) {
	}

	@Override
	public void onError(int code, String message) {
	}
	
	@Override
	public void signalTimeout() {
		synchronized (lock) {
			super.signalTimeout();
			try
			{
				open(false);
			}
			catch(ProtocolException ex) {
				;
			}
		}
	}
	
	public class ReceiveThread extends Thread
	{		
		public boolean running = true;
		
		public ReceiveThread(boolean b) {
			setDaemon(b);
		}
		
		@Override
		public void run() {
			DatagramSocket socket;
			DatagramPacket in;
			byte[] data;
			int bufferSize = 0;
			synchronized (lock) {
				if(!running) {
					return;
				}
				in = new DatagramPacket(new byte[bufferSize = receiveBufferSize], bufferSize);
				socket = UdpConnection.this.socket;
			}
			do
			{
				try
				{
					synchronized(lock) {
						if(receiveBufferSize < bufferSize) {
							in.setLength(receiveBufferSize);
						}
						else if(receiveBufferSize > bufferSize) {
							in.setData(new byte[bufferSize = receiveBufferSize]);
						}
					}
					socket.receive(in);
					data = new byte[in.getLength()];
					System.arraycopy(in.getData(), 0, data, 0, data.length);
					refresh();
					in.setLength(bufferSize);
					synchronized (lock)
					{
						while(running && !receiving)
						{
							try {
								lock.wait(100);
							}
							catch(InterruptedException ex) {
								;
							}
						}
						onReceive(data, in.getAddress().getHostAddress(), in.getPort());
						if(!running) {
							return;
						}
					}
				}
				catch(InterruptedIOException ex) {
					;
				}
				catch(IOException ex) {
					synchronized (lock) {
						if(!running) {
							return;
						}
						ProtocolException getSocket = new ProtocolException(ex);
						onError(getSocket.errorCode, getSocket.getMessage());
						if(retryOnTimeout && getSocket.errorCode == 700 && getSocket.getMessage().
						   equalsIgnoreCase(StringDecoder.decode("", 459))) {
							try
							{
								bind();
								socket = UdpConnection.this.socket;
							}
							catch(IOException ex2) {
								reset();
								ProtocolException rebind = new ProtocolException(ex2);
								onError(rebind.errorCode, rebind.getMessage());
								return;
							}
						}
					}
				}
			} while(true);
		}		
	}

	/**
	 * Creates and configures the network socket.
	 * 
	 * @throws IOException if the socket cannot be created or configured.
	 */
	public final void bind()
		throws IOException {
		if(socket != null) {
			socket.close();
			socket = null;
		}
		InetAddress local = localHost.length() == 0 ? null : InetAddress.getByName(localHost),
			remote = InetAddress.getByName(remoteHost);
		socket = target.createDatagramSocket(local, localPort, reuseAddress);
		reuseAddress = target.isDatagramOpen(socket);
		socket.setSoTimeout(100);
		if(connectedOnly) {
			if(remotePort != 0) {
				target.connectDatagramSocket(socket, remote, remotePort);
			}
			else {
				throw new ProtocolException(116, StringDecoder.decode("", 78));
			}
		}
		target.setDatagramReceiveBuffer(socket, receiveBufferSize);
		target.setDatagramSendBuffer(socket, sendBufferSize);
		packet = new DatagramPacket(Defaults.EMPTY, 0, remote, remotePort);
	}
	
	/**
	 * Stops the receiver and closes the socket.
	 */
	public final void reset() {
		state = BOUND;
		if(receiver != null) {
			receiver.running = false;
			lock.notifyAll();
			receiver = null;
		}		
		if(socket != null) {
			socket.close();
		}
		socket = null;
		packet = null;
	}
}

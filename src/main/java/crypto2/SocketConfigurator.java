/*
 * Declares a set of network and file operations behind one interface: checking, creating and
 * connecting datagram sockets, setting send and receive buffer sizes on both stream and datagram
 * sockets, filling datagram packets, and opening a random-access file from a path and size. Only
 * the contract is given here.
 */
package crypto2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public interface SocketConfigurator {
    
    boolean isDatagramOpen(DatagramSocket datagram);
    
    void setSocketSendBuffer(Socket socket, int bufferSize) throws SocketException;
    
    void setSocketReceiveBuffer(Socket socket, int bufferSize) throws SocketException;
    
    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean isClient) throws IOException;
    
    /**
     * The throws clause names unchecked exceptions, telling callers that connect failures arrive
     * as IllegalArgumentException or SecurityException rather than checked ones.
     */
    void connectDatagramSocket(DatagramSocket datagram, InetAddress inetAddress, int networkPort) throws IllegalArgumentException, SecurityException;
    
    void setDatagramSendBuffer(DatagramSocket datagram, int bufferSize) throws SocketException;
    
    void setDatagramReceiveBuffer(DatagramSocket datagram, int bufferSize) throws SocketException;
    
    void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);
    
    RandomAccessFile openRandomAccessFile(String downloadPath, long downloadSize) throws IOException;
}

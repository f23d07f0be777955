/*
 * Wraps a java.net DatagramSocket with callback-style asynchronous receive and send. receiveAsync
 * and sendAsync each queue one task on their own single-thread executor, so receives run one at a
 * time and sends run one at a time, in submission order, off the caller's thread. Each task ends
 * by raising success or failure and then complete, through helpers that copy the request's state
 * and dynamic properties into a fresh args object. Callers create the socket, call bind, issue
 * receives and sends, and call close to stop both executors and the socket.
 */
package fm;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UdpSocket {

	private boolean _ipv6;
	private DatagramSocket socket;
    /**
     * One worker thread for receives; this keeps receive tasks from overlapping on the shared
     * receiveBuffer.
     */
    private ExecutorService execIn = Executors.newFixedThreadPool(1);
    private ExecutorService execOut = Executors.newFixedThreadPool(1);
    /**
     * Reused by every receive, so each packet's bytes are copied out before callbacks run;
     * otherwise the next queued receive would overwrite them.
     */
    private byte[] receiveBuffer;
	private boolean isClosed;
	private int maxQueuedPackets;
	
	
	public UdpSocket(boolean ipv6)
	{
		_ipv6 = ipv6;
		
		try {
			// Created unbound so that bind() chooses the local address and port.
			this.socket = new DatagramSocket(null);
		}
		catch (Exception ex) {
		}
		
		// 65535 is the largest value a 16-bit UDP length field can hold, so any datagram fits.
		this.receiveBuffer = new byte[65535]; 
	}
	

	public boolean getIPv6() {
		return _ipv6;
	}
	
	public boolean getIsClosed() {
		return isClosed;
	}
	
	public String getLocalIPAddress() {
		// A closed socket has no local address, so failures reported after close() read null.
		InetAddress localAddress = this.socket.getLocalAddress();
		return localAddress == null ? null : localAddress.getHostAddress();
	}
	
	public int getLocalPort() {
		return this.socket.getLocalPort();
	}
	
	public void setMaxQueuedPackets(int value) {
		this.maxQueuedPackets = value;
	}
	
	public int getMaxQueuedPackets()
	{
		return maxQueuedPackets;
	}

	
    /**
     * Binds to the given local address and port and sets inUse to false on success. A
     * BindException whose message contains "in use" instead sets inUse to true and returns
     * normally; any other BindException, and address resolution errors, propagate to the caller.
     */
    public void bind(final String address, final int port, BooleanHolder inUse)
    	throws Exception
    {
    	try
    	{
			InetAddress localAddress = getIPv6() ? Inet6Address.getByName(address) : Inet4Address.getByName(address);
			
			this.socket.bind(new InetSocketAddress(localAddress, port));
			
			inUse.setValue(false);
    	}
    	catch (final BindException ex)
    	{
    		if (!ex.getMessage().contains("in use"))
    			throw ex;
    		inUse.setValue(true);
    		return;
    	}
    }

    
    public boolean receiveAsync(final UdpReceiveArgs receiveArgs,
    		Holder<UdpReceiveSuccessArgs> onSuccess,
    		Holder<UdpReceiveFailureArgs> onFailure,
    		Holder<UdpReceiveCompleteArgs> onComplete)
    {   
    	try
    	{
	    	this.execIn.submit(new Runnable() {
	    		public void run() {
					try
					{
						DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
						socket.receive(packet); // blocks
						
						byte[] packetData = packet.getData();
						int packetOffset = packet.getOffset();
						int packetLength = packet.getLength();
					
				        // Copies only the received bytes: with offset 0 and length 120, indexes 0
				        // to 119 go into a new 120-byte array handed to the callback.
				        byte[] buffer = new byte[packetLength];
				        
				        for (int nIndex = 0; nIndex < packetLength; nIndex++)
				        	buffer[nIndex] = packetData[packetOffset + nIndex];
				        
						// Callbacks run on the receive thread, and complete always follows success
						// or failure.
						raiseReceiveSuccess(receiveArgs, buffer, packet.getAddress().getHostAddress(), packet.getPort());
						raiseReceiveComplete(receiveArgs);
						 
					}
					catch (final Exception ex)
					{
						// Closing the socket makes a blocked receive throw, so a receive pending
						// at close() ends here with failure, then complete.
						raiseReceiveFailure(receiveArgs, new Exception(String.format("Socket (%s:%d) receive failed.", getLocalIPAddress(), getLocalPort()), ex));						
						raiseReceiveComplete(receiveArgs);
					}
	    		}
	    	});
    	}
    	catch (final Exception ex)
    	{
    		// Reached when submit is rejected, for example after close() has shut the executor;
    		// the callbacks then run synchronously on the caller's thread.
    		raiseReceiveFailure(receiveArgs, new Exception(String.format("Socket (%s:%d) receive failed.", getLocalIPAddress(), getLocalPort()), ex));						
			raiseReceiveComplete(receiveArgs);
    		return false;
    	}
    	
    	return false;
    }
    
    
    /**
     * Queues the send on the single send thread; success or failure, then complete, are raised
     * there with the original args.
     */
    public void sendAsync(final UdpSendArgs sendArgs) {
    	try
    	{
	    	this.execOut.submit(new Runnable() {
	    		public void run() {
					try
					{
						send(sendArgs.getBuffer(), sendArgs.getIPAddress(), sendArgs.getPort());
						
						raiseSendSuccess(sendArgs);
						raiseSendComplete(sendArgs);
					}
					catch (final Exception ex)
					{
						raiseSendFailure(sendArgs, new Exception(String.format("Socket (%s:%d) send failed.", getLocalIPAddress(), getLocalPort()), ex));
						raiseSendComplete(sendArgs);
					}
	    		}
	    	});
    	}
    	catch (final Exception ex)
    	{
    		// Submission was rejected, for example after close(); the callbacks run on the
    		// caller's thread.
    		raiseSendFailure(sendArgs, new Exception(String.format("Socket (%s:%d) send failed.", getLocalIPAddress(), getLocalPort()), ex));
			raiseSendComplete(sendArgs);
    	}    	
    }    

    
    /**
     * Sends the whole buffer as one datagram to the resolved address and returns its length; any
     * error propagates to the caller.
     */
    public int send(byte[] buffer, String ipAddress, int port)
    	throws Exception
    {
		InetAddress address = getIPv6() ? Inet6Address.getByName(ipAddress) : Inet4Address.getByName(ipAddress);
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length, new InetSocketAddress(address, port));
		this.socket.send(packet);
		return buffer.length;
    }
    
    
    /**
     * Stops both executors first so that later submits are rejected into the failure path, then
     * closes the socket, which also unblocks a receive in progress.
     */
    public void close() {
    	this.execIn.shutdownNow();
    	this.execOut.shutdownNow();
    	this.socket.close();
    	this.isClosed = true;
    }
	
	
	/**
	 * Each raise helper skips a null callback; otherwise it passes a new args object built in an
	 * instance initializer that copies the request's state, its dynamic properties and this
	 * socket.
	 */
	private void raiseSendSuccess(final UdpSendArgs sendArgs) {
		final UdpSocket self = this;
		if (sendArgs.getOnSuccess() != null)
			sendArgs.getOnSuccess().invoke(new UdpSendSuccessArgs() { {
				setDynamicProperties(sendArgs.getDynamicProperties());
				setSocket(self);
				setState(sendArgs.getState());
				setBuffer(sendArgs.getBuffer());
				setIPAddress(sendArgs.getIPAddress());
				setPort(sendArgs.getPort());
			} });
	}
	
	
	private void raiseSendFailure(final UdpSendArgs sendArgs, final Exception exception) {
		final UdpSocket self = this;
		if (sendArgs.getOnFailure() != null)
			sendArgs.getOnFailure().invoke(new UdpSendFailureArgs() { {
				setDynamicProperties(sendArgs.getDynamicProperties());
				setSocket(self);
				setState(sendArgs.getState());
				setBuffer(sendArgs.getBuffer());
				setIPAddress(sendArgs.getIPAddress());
				setPort(sendArgs.getPort());
				setException(exception);
			} });
	}
	
	
	private void raiseSendComplete(final UdpSendArgs sendArgs) {
		final UdpSocket self = this;
		if (sendArgs.getOnComplete() != null)
			sendArgs.getOnComplete().invoke(new UdpSendCompleteArgs() { {
				setDynamicProperties(sendArgs.getDynamicProperties());
				setSocket(self);
				setState(sendArgs.getState());
				setBuffer(sendArgs.getBuffer());
				setIPAddress(sendArgs.getIPAddress());
				setPort(sendArgs.getPort());
			} });
	}
	
	
	/**
	 * Receive results carry the copied payload plus the sender's address and port.
	 */
	private void raiseReceiveSuccess(final UdpReceiveArgs receiveArgs, final byte[] buffer, final String remoteIPAddress, final int remotePort) {
		final UdpSocket self = this;
		if (receiveArgs.getOnSuccess() != null)
			receiveArgs.getOnSuccess().invoke(new UdpReceiveSuccessArgs() { {
				setDynamicProperties(receiveArgs.getDynamicProperties());
				setSocket(self);
				setState(receiveArgs.getState());
				setBuffer(buffer);
				setRemoteIPAddress(remoteIPAddress);
				setRemotePort(remotePort);
			} });
	}
	
	
	private void raiseReceiveFailure(final UdpReceiveArgs receiveArgs, final Exception exception) {
		final UdpSocket self = this;
		if (receiveArgs.getOnFailure() != null)
			receiveArgs.getOnFailure().invoke(new UdpReceiveFailureArgs() { {
				setDynamicProperties(receiveArgs.getDynamicProperties());
				setSocket(self);
				setState(receiveArgs.getState());
				setException(exception);
			} });
	}
	
	
	private void raiseReceiveComplete(final UdpReceiveArgs receiveArgs) {
		final UdpSocket self = this;
		if (receiveArgs.getOnComplete() != null)
			receiveArgs.getOnComplete().invoke(new UdpReceiveCompleteArgs() { {
				setDynamicProperties(receiveArgs.getDynamicProperties());
				setSocket(self);
				setState(receiveArgs.getState());
			} });		
	}

}

// Stand-in for the messaging library's UdpReceiveSuccessArgs, written from its callers.
package fm;

public class UdpReceiveSuccessArgs extends Dynamic
{
	private byte[] _buffer;
	private String _remoteIPAddress;
	private int _remotePort;
	private UdpSocket _socket;
	private Object _state;

	public void setBuffer(byte[] value)
	{
		_buffer = value;
	}

	public void setRemoteIPAddress(String value)
	{
		_remoteIPAddress = value;
	}

	public void setRemotePort(int value)
	{
		_remotePort = value;
	}

	public void setSocket(UdpSocket value)
	{
		_socket = value;
	}

	public void setState(Object value)
	{
		_state = value;
	}

	public byte[] getBuffer()
	{
		return _buffer;
	}

	public String getRemoteIPAddress()
	{
		return _remoteIPAddress;
	}

	public int getRemotePort()
	{
		return _remotePort;
	}
}

// Stand-in for the messaging library's UdpSendFailureArgs, written from its callers.
package fm;

public class UdpSendFailureArgs extends Dynamic
{
	private byte[] _buffer;
	private Exception _exception;
	private String _iPAddress;
	private int _port;
	private UdpSocket _socket;
	private Object _state;

	public void setBuffer(byte[] value)
	{
		_buffer = value;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public void setIPAddress(String value)
	{
		_iPAddress = value;
	}

	public void setPort(int value)
	{
		_port = value;
	}

	public void setSocket(UdpSocket value)
	{
		_socket = value;
	}

	public void setState(Object value)
	{
		_state = value;
	}

	public Exception getException()
	{
		return _exception;
	}
}

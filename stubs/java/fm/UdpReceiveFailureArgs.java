// Stand-in for the messaging library's UdpReceiveFailureArgs, written from its callers.
package fm;

public class UdpReceiveFailureArgs extends Dynamic
{
	private Exception _exception;
	private UdpSocket _socket;
	private Object _state;

	public void setException(Exception value)
	{
		_exception = value;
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

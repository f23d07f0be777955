// Stand-in for the messaging library's UdpReceiveCompleteArgs, written from its callers.
package fm;

public class UdpReceiveCompleteArgs extends Dynamic
{
	private UdpSocket _socket;
	private Object _state;

	public void setSocket(UdpSocket value)
	{
		_socket = value;
	}

	public void setState(Object value)
	{
		_state = value;
	}
}

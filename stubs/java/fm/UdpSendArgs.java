// Stand-in for the messaging library's UdpSendArgs, written from its callers.
package fm;

public class UdpSendArgs extends Dynamic
{
	private byte[] _buffer;
	private String _iPAddress;
	private SingleAction<UdpSendCompleteArgs> _onComplete;
	private SingleAction<UdpSendFailureArgs> _onFailure;
	private SingleAction<UdpSendSuccessArgs> _onSuccess;
	private int _port;
	private Object _state;

	public byte[] getBuffer()
	{
		return _buffer;
	}

	public String getIPAddress()
	{
		return _iPAddress;
	}

	public SingleAction<UdpSendCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<UdpSendFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<UdpSendSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public int getPort()
	{
		return _port;
	}

	/**
	 * This stub has no setter for the state, so getState always returns null here.
	 */
	public Object getState()
	{
		return _state;
	}

	public void setBuffer(byte[] value)
	{
		_buffer = value;
	}

	public void setIPAddress(String value)
	{
		_iPAddress = value;
	}

	public void setOnComplete(SingleAction<UdpSendCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(SingleAction<UdpSendFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<UdpSendSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setPort(int value)
	{
		_port = value;
	}
}

// Stand-in for the messaging library's UdpReceiveArgs, written from its callers.
package fm;

public class UdpReceiveArgs extends Dynamic
{
	private SingleAction<UdpReceiveCompleteArgs> _onComplete;
	private SingleAction<UdpReceiveFailureArgs> _onFailure;
	private SingleAction<UdpReceiveSuccessArgs> _onSuccess;
	private Object _state;

	public SingleAction<UdpReceiveCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<UdpReceiveFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<UdpReceiveSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * This stub has no setter for the state, so getState always returns null here.
	 */
	public Object getState()
	{
		return _state;
	}

	public void setOnComplete(SingleAction<UdpReceiveCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(SingleAction<UdpReceiveFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<UdpReceiveSuccessArgs> value)
	{
		_onSuccess = value;
	}
}

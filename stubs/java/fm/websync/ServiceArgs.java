// Stand-in for the messaging library's ServiceArgs, written from its callers.
package fm.websync;

import fm.SingleAction;

public class ServiceArgs extends BaseInputArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
	private SingleAction<ServiceCompleteArgs> _onComplete;
	private SingleAction<ServiceFailureArgs> _onFailure;
	private SingleAction<ServiceSuccessArgs> _onSuccess;

	public String getChannel()
	{
		return __channel;
	}

	public String getDataJson()
	{
		return __dataJson;
	}

	public SingleAction<ServiceCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<ServiceFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<ServiceSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public ServiceArgs(String channel, String dataJson)
	{
		__channel = channel;
		__dataJson = dataJson;
	}

	public void setOnComplete(SingleAction<ServiceCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(SingleAction<ServiceFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<ServiceSuccessArgs> value)
	{
		_onSuccess = value;
	}
}

// Stand-in for the messaging library's PublishArgs, written from its callers.
package fm.websync;

import fm.SingleAction;

public class PublishArgs extends BaseInputArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
	private SingleAction<PublishCompleteArgs> _onComplete;
	private SingleAction<PublishFailureArgs> _onFailure;
	private SingleAction<PublishSuccessArgs> _onSuccess;

	public PublishArgs(String channel, String dataJson)
	{
		__channel = channel;
		__dataJson = dataJson;
	}

	public String getChannel()
	{
		return __channel;
	}

	public String getDataJson()
	{
		return __dataJson;
	}

	public SingleAction<PublishCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<PublishFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<PublishFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<PublishSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<PublishSuccessArgs> value)
	{
		_onSuccess = value;
	}
}

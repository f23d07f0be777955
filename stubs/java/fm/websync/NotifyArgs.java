// Stand-in for the messaging library's NotifyArgs, written from its callers.
package fm.websync;

import fm.SingleAction;

public class NotifyArgs extends BaseInputArgs
{
	byte[] __dataBytes;
	String __dataJson;
	private SingleAction<NotifyCompleteArgs> _onComplete;
	private SingleAction<NotifyFailureArgs> _onFailure;
	private SingleAction<NotifySuccessArgs> _onSuccess;

	public String getDataJson()
	{
		return __dataJson;
	}

	public SingleAction<NotifyCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<NotifyFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<NotifySuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}
}

// Stand-in for the messaging library's NotifyArgs, written from its callers.
package fm.websync;

import fm.Guid;
import fm.NullableGuid;
import fm.Serializer;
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

	/** The notification goes to the one client named; the server reads it from the "fm.notify" extension. */
	public NotifyArgs(Guid clientId, String dataJson) throws Exception
	{
		__dataJson = dataJson;
		setExtensionValueJson("fm.notify", Serializer.serializeGuid(new NullableGuid(clientId)));
	}

	public void setOnComplete(SingleAction<NotifyCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(SingleAction<NotifyFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<NotifySuccessArgs> value)
	{
		_onSuccess = value;
	}
}

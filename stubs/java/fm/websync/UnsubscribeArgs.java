// Stand-in for the messaging library's UnsubscribeArgs, written from its callers.
package fm.websync;

import fm.Serializer;
import fm.SingleAction;

public class UnsubscribeArgs extends BaseInputArgs
{
	String[] __channels;
	private SingleAction<UnsubscribeCompleteArgs> _onComplete;
	private SingleAction<UnsubscribeFailureArgs> _onFailure;
	private SingleAction<UnsubscribeSuccessArgs> _onSuccess;
	private String _tag;

	public UnsubscribeArgs(String[] channels, String tag) throws Exception
	{
		__channels = channels;
		setTag(tag);
	}

	public String[] getChannels()
	{
		return __channels;
	}

	public void setChannels(String[] value)
	{
		__channels = value;
	}

	public SingleAction<UnsubscribeCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<UnsubscribeFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<UnsubscribeFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<UnsubscribeSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<UnsubscribeSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public String getTag()
	{
		return _tag;
	}

	/** The tag goes to the server with the request, in the "fm.tag" extension. */
	public void setTag(String value) throws Exception
	{
		_tag = value;
		setExtensionValueJson("fm.tag", Serializer.serializeString(value));
	}
}

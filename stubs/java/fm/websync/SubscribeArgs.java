// Stand-in for the messaging library's SubscribeArgs, written from its callers.
package fm.websync;

import fm.NullableBoolean;
import fm.Serializer;
import fm.SingleAction;

public class SubscribeArgs extends BaseInputArgs
{
	String[] __channels;
	private NullableBoolean _autoResubscribe = new NullableBoolean();
	private boolean _isResubscribe;
	private SingleAction<SubscribeCompleteArgs> _onComplete;
	private SingleAction<SubscribeFailureArgs> _onFailure;
	private SingleAction<SubscribeReceiveArgs> _onReceive;
	private SingleAction<SubscribeSuccessArgs> _onSuccess;
	private String _tag;

	public SubscribeArgs(String[] channels, String tag) throws Exception
	{
		__channels = channels;
		setTag(tag);
	}

	public SubscribeArgs(String channel)
	{
		__channels = new String[] { channel };
	}

	public NullableBoolean getAutoResubscribe()
	{
		return _autoResubscribe;
	}

	public void setAutoResubscribe(NullableBoolean value)
	{
		_autoResubscribe = value;
	}

	public String[] getChannels()
	{
		return __channels;
	}

	public void setChannels(String[] value)
	{
		__channels = value;
	}

	public boolean getIsResubscribe()
	{
		return _isResubscribe;
	}

	public void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}

	public SingleAction<SubscribeCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<SubscribeFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<SubscribeFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<SubscribeReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}

	public void setOnReceive(SingleAction<SubscribeReceiveArgs> value)
	{
		_onReceive = value;
	}

	public SingleAction<SubscribeSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<SubscribeSuccessArgs> value)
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

// Stand-in for the messaging library's SubscribeSuccessArgs, written from its callers.
package fm.websync;

public class SubscribeSuccessArgs extends BaseOutputArgs
{
	String[] __channels;
	private boolean _isResubscribe;

	/** The first of the channels subscribed. */
	public String getChannel()
	{
		return __channels == null || __channels.length == 0 ? null : __channels[0];
	}

	public String[] getChannels()
	{
		return __channels;
	}

	public boolean getIsResubscribe()
	{
		return _isResubscribe;
	}

	public void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}
}

// Stand-in for the messaging library's SubscribeSuccessArgs, written from its callers.
package fm.websync;

public class SubscribeSuccessArgs extends BaseOutputArgs
{
	String[] __channels;
	private String _channel;
	private boolean _isResubscribe;

	public String getChannel()
	{
		return _channel;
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

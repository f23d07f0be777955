// Stand-in for the messaging library's SubscribeFailureArgs, written from its callers.
package fm.websync;

public class SubscribeFailureArgs extends BaseFailureArgs
{
	String[] __channels;
	private boolean _isResubscribe;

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

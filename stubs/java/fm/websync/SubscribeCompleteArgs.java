// Stand-in for the messaging library's SubscribeCompleteArgs, written from its callers.
package fm.websync;

public class SubscribeCompleteArgs extends BaseOutputArgs
{
	private boolean _isResubscribe;

	public void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}
}

// Stand-in for the messaging library's ConnectCompleteArgs, written from its callers.
package fm.websync;

public class ConnectCompleteArgs extends BaseOutputArgs
{
	private boolean _isReconnect;

	public void setIsReconnect(boolean value)
	{
		_isReconnect = value;
	}
}

// Stand-in for the messaging library's ConnectFailureArgs, written from its callers.
package fm.websync;

public class ConnectFailureArgs extends BaseFailureArgs
{
	private boolean _isReconnect;

	public void setIsReconnect(boolean value)
	{
		_isReconnect = value;
	}
}

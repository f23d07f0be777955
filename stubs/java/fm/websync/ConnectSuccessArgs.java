// Stand-in for the messaging library's ConnectSuccessArgs, written from its callers.
package fm.websync;

public class ConnectSuccessArgs extends BaseOutputArgs
{
	private ConnectionType _connectionType;
	private boolean _isReconnect;

	public void setConnectionType(ConnectionType value)
	{
		_connectionType = value;
	}

	public void setIsReconnect(boolean value)
	{
		_isReconnect = value;
	}
}

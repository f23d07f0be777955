// Stand-in for the messaging library's DeferredRetryConnectState, written from its callers.
package fm.websync;

public class DeferredRetryConnectState
{
	private int _backoffTimeout;
	private ConnectArgs _connectArgs;

	public int getBackoffTimeout()
	{
		return _backoffTimeout;
	}

	public void setBackoffTimeout(int value)
	{
		_backoffTimeout = value;
	}

	public ConnectArgs getConnectArgs()
	{
		return _connectArgs;
	}

	public void setConnectArgs(ConnectArgs value)
	{
		_connectArgs = value;
	}
}

// Stand-in for the messaging library's StreamFailureArgs, written from its callers.
package fm.websync;

public class StreamFailureArgs extends BaseOutputArgs
{
	private ConnectArgs _connectArgs;
	private Exception _exception;

	public ConnectArgs getConnectArgs()
	{
		return _connectArgs;
	}

	public void setConnectArgs(ConnectArgs value)
	{
		_connectArgs = value;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}

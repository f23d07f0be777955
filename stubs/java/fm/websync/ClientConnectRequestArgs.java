// Stand-in for the messaging library's ClientConnectRequestArgs, written from its callers.
package fm.websync;

public class ClientConnectRequestArgs extends BaseClientRequestEventArgs
{
	private ConnectArgs _methodArgs;

	public void setMethodArgs(ConnectArgs value)
	{
		_methodArgs = value;
	}
}

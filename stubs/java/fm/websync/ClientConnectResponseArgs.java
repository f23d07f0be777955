// Stand-in for the messaging library's ClientConnectResponseArgs, written from its callers.
package fm.websync;

public class ClientConnectResponseArgs extends BaseClientResponseEventArgs
{
	private ConnectArgs _methodArgs;

	public void setMethodArgs(ConnectArgs value)
	{
		_methodArgs = value;
	}
}

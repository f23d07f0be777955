// Stand-in for the messaging library's ClientConnectEndArgs, written from its callers.
package fm.websync;

public class ClientConnectEndArgs extends BaseClientEndEventArgs
{
	private ConnectArgs _methodArgs;

	public void setMethodArgs(ConnectArgs value)
	{
		_methodArgs = value;
	}
}

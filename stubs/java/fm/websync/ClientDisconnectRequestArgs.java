// Stand-in for the messaging library's ClientDisconnectRequestArgs, written from its callers.
package fm.websync;

public class ClientDisconnectRequestArgs extends BaseClientRequestEventArgs
{
	private DisconnectArgs _methodArgs;

	public void setMethodArgs(DisconnectArgs value)
	{
		_methodArgs = value;
	}
}

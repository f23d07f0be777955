// Stand-in for the messaging library's ClientDisconnectResponseArgs, written from its callers.
package fm.websync;

public class ClientDisconnectResponseArgs extends BaseClientResponseEventArgs
{
	private DisconnectArgs _methodArgs;

	public void setMethodArgs(DisconnectArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientDisconnectEndArgs, written from its callers.
package fm.websync;

public class ClientDisconnectEndArgs extends BaseClientEndEventArgs
{
	private DisconnectArgs _methodArgs;

	public void setMethodArgs(DisconnectArgs value)
	{
		_methodArgs = value;
	}
}

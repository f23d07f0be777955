// Stand-in for the messaging library's ClientNotifyRequestArgs, written from its callers.
package fm.websync;

public class ClientNotifyRequestArgs extends BaseClientRequestEventArgs
{
	private NotifyArgs _methodArgs;

	public void setMethodArgs(NotifyArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientNotifyEndArgs, written from its callers.
package fm.websync;

public class ClientNotifyEndArgs extends BaseClientEndEventArgs
{
	private NotifyArgs _methodArgs;

	public void setMethodArgs(NotifyArgs value)
	{
		_methodArgs = value;
	}
}

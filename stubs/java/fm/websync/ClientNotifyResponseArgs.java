// Stand-in for the messaging library's ClientNotifyResponseArgs, written from its callers.
package fm.websync;

public class ClientNotifyResponseArgs extends BaseClientResponseEventArgs
{
	private NotifyArgs _methodArgs;

	public void setMethodArgs(NotifyArgs value)
	{
		_methodArgs = value;
	}
}

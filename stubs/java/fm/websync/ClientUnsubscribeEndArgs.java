// Stand-in for the messaging library's ClientUnsubscribeEndArgs, written from its callers.
package fm.websync;

public class ClientUnsubscribeEndArgs extends BaseClientEndEventArgs
{
	private UnsubscribeArgs _methodArgs;

	public void setMethodArgs(UnsubscribeArgs value)
	{
		_methodArgs = value;
	}
}

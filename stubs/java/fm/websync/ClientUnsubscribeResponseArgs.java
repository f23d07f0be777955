// Stand-in for the messaging library's ClientUnsubscribeResponseArgs, written from its callers.
package fm.websync;

public class ClientUnsubscribeResponseArgs extends BaseClientResponseEventArgs
{
	private UnsubscribeArgs _methodArgs;

	public UnsubscribeArgs getMethodArgs()
	{
		return _methodArgs;
	}

	public void setMethodArgs(UnsubscribeArgs value)
	{
		_methodArgs = value;
	}
}

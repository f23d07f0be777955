// Stand-in for the messaging library's ClientUnsubscribeRequestArgs, written from its callers.
package fm.websync;

public class ClientUnsubscribeRequestArgs extends BaseClientRequestEventArgs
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

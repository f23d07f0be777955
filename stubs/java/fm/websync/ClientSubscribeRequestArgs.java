// Stand-in for the messaging library's ClientSubscribeRequestArgs, written from its callers.
package fm.websync;

public class ClientSubscribeRequestArgs extends BaseClientRequestEventArgs
{
	private SubscribeArgs _methodArgs;

	public SubscribeArgs getMethodArgs()
	{
		return _methodArgs;
	}

	public void setMethodArgs(SubscribeArgs value)
	{
		_methodArgs = value;
	}
}

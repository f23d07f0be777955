// Stand-in for the messaging library's ClientSubscribeResponseArgs, written from its callers.
package fm.websync;

public class ClientSubscribeResponseArgs extends BaseClientResponseEventArgs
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

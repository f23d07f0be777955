// Stand-in for the messaging library's ClientSubscribeEndArgs, written from its callers.
package fm.websync;

public class ClientSubscribeEndArgs extends BaseClientEndEventArgs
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

// Stand-in for the messaging library's ClientUnbindRequestArgs, written from its callers.
package fm.websync;

public class ClientUnbindRequestArgs extends BaseClientRequestEventArgs
{
	private UnbindArgs _methodArgs;

	public void setMethodArgs(UnbindArgs value)
	{
		_methodArgs = value;
	}
}

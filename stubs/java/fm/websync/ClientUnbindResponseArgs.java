// Stand-in for the messaging library's ClientUnbindResponseArgs, written from its callers.
package fm.websync;

public class ClientUnbindResponseArgs extends BaseClientResponseEventArgs
{
	private UnbindArgs _methodArgs;

	public void setMethodArgs(UnbindArgs value)
	{
		_methodArgs = value;
	}
}

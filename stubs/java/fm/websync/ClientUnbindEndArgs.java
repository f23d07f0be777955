// Stand-in for the messaging library's ClientUnbindEndArgs, written from its callers.
package fm.websync;

public class ClientUnbindEndArgs extends BaseClientEndEventArgs
{
	private UnbindArgs _methodArgs;

	public void setMethodArgs(UnbindArgs value)
	{
		_methodArgs = value;
	}
}

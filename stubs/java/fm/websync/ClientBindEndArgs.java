// Stand-in for the messaging library's ClientBindEndArgs, written from its callers.
package fm.websync;

public class ClientBindEndArgs extends BaseClientEndEventArgs
{
	private BindArgs _methodArgs;

	public void setMethodArgs(BindArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientBindRequestArgs, written from its callers.
package fm.websync;

public class ClientBindRequestArgs extends BaseClientRequestEventArgs
{
	private BindArgs _methodArgs;

	public void setMethodArgs(BindArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientBindResponseArgs, written from its callers.
package fm.websync;

public class ClientBindResponseArgs extends BaseClientResponseEventArgs
{
	private BindArgs _methodArgs;

	public void setMethodArgs(BindArgs value)
	{
		_methodArgs = value;
	}
}

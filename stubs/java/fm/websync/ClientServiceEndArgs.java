// Stand-in for the messaging library's ClientServiceEndArgs, written from its callers.
package fm.websync;

public class ClientServiceEndArgs extends BaseClientEndEventArgs
{
	private ServiceArgs _methodArgs;

	public void setMethodArgs(ServiceArgs value)
	{
		_methodArgs = value;
	}
}

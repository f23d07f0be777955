// Stand-in for the messaging library's ClientServiceRequestArgs, written from its callers.
package fm.websync;

public class ClientServiceRequestArgs extends BaseClientRequestEventArgs
{
	private ServiceArgs _methodArgs;

	public void setMethodArgs(ServiceArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientServiceResponseArgs, written from its callers.
package fm.websync;

public class ClientServiceResponseArgs extends BaseClientResponseEventArgs
{
	private ServiceArgs _methodArgs;

	public void setMethodArgs(ServiceArgs value)
	{
		_methodArgs = value;
	}
}

// Stand-in for the messaging library's ClientPublishRequestArgs, written from its callers.
package fm.websync;

public class ClientPublishRequestArgs extends BaseClientRequestEventArgs
{
	private PublishArgs _methodArgs;

	public void setMethodArgs(PublishArgs value)
	{
		_methodArgs = value;
	}
}

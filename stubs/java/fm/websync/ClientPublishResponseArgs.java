// Stand-in for the messaging library's ClientPublishResponseArgs, written from its callers.
package fm.websync;

public class ClientPublishResponseArgs extends BaseClientResponseEventArgs
{
	private PublishArgs _methodArgs;

	public void setMethodArgs(PublishArgs value)
	{
		_methodArgs = value;
	}
}

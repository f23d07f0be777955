// Stand-in for the messaging library's ClientPublishEndArgs, written from its callers.
package fm.websync;

public class ClientPublishEndArgs extends BaseClientEndEventArgs
{
	private PublishArgs _methodArgs;

	public void setMethodArgs(PublishArgs value)
	{
		_methodArgs = value;
	}
}

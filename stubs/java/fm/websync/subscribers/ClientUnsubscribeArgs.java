// Stand-in for the messaging library's ClientUnsubscribeArgs, written from its callers.
package fm.websync.subscribers;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class ClientUnsubscribeArgs extends BaseOutputArgs
{
	private String _channel;
	private SubscribedClient _unsubscribedClient;

	public ClientUnsubscribeArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_unsubscribedClient = client;
	}

	public String getChannel()
	{
		return _channel;
	}

	public SubscribedClient getUnsubscribedClient()
	{
		return _unsubscribedClient;
	}
}

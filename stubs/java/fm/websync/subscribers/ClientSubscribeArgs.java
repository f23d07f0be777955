// Stand-in for the messaging library's ClientSubscribeArgs, written from its callers.
package fm.websync.subscribers;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class ClientSubscribeArgs extends BaseOutputArgs
{
	private String _channel;
	private SubscribedClient _subscribedClient;

	public ClientSubscribeArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_subscribedClient = client;
	}

	public String getChannel()
	{
		return _channel;
	}

	public SubscribedClient getSubscribedClient()
	{
		return _subscribedClient;
	}
}

// Stand-in for the messaging library's SubscriberChange, written from its callers.
package fm.websync.subscribers;

import fm.websync.SubscribedClient;

public class SubscriberChange
{
	private SubscribedClient _client;
	private SubscriberChangeType _type;

	public SubscribedClient getClient()
	{
		return _client;
	}

	public void setClient(SubscribedClient value)
	{
		_client = value;
	}

	public SubscriberChangeType getType()
	{
		return _type;
	}

	public void setType(SubscriberChangeType value)
	{
		_type = value;
	}
}

// Stand-in for the messaging library's SubscribedClient, written from its callers.
package fm.websync;

import fm.Guid;

import java.util.HashMap;

public class SubscribedClient
{
	private HashMap<String, Record> _boundRecords;
	private Guid _clientId;

	public static SubscribedClient fromJson(String json) throws Exception
	{
		return Serializer.deserializeSubscribedClient(json);
	}

	public static SubscribedClient[] fromJsonMultiple(String json) throws Exception
	{
		return Serializer.deserializeSubscribedClientArray(json);
	}

	public static String toJson(SubscribedClient client)
	{
		return Serializer.serializeSubscribedClient(client);
	}

	public static String toJsonMultiple(SubscribedClient[] clients)
	{
		return Serializer.serializeSubscribedClientArray(clients);
	}

	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}

	public void setBoundRecords(HashMap<String, Record> value)
	{
		_boundRecords = value;
	}

	public Guid getClientId()
	{
		return _clientId;
	}

	public void setClientId(Guid value)
	{
		_clientId = value;
	}
}

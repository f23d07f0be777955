// Stand-in for the messaging library's SubscribeReceiveArgs, written from its callers.
package fm.websync;

public class SubscribeReceiveArgs extends BaseOutputArgs
{
	private String _channel;
	private ConnectionType _connectionType;
	private byte[] _dataBytes;
	private String _dataJson;
	private int _reconnectAfter;

	public SubscribeReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		_channel = channel;
		_dataJson = dataJson;
		_dataBytes = dataBytes;
		_connectionType = connectionType;
		_reconnectAfter = reconnectAfter;
	}

	public String getChannel()
	{
		return _channel;
	}

	public ConnectionType getConnectionType()
	{
		return _connectionType;
	}

	public byte[] getDataBytes()
	{
		return _dataBytes;
	}

	public String getDataJson()
	{
		return _dataJson;
	}

	/** The client that published, as the server describes it in the "fm.publishingClient" extension. */
	public PublishingClient getPublishingClient() throws Exception
	{
		String json = getExtensionValueJson("fm.publishingClient");
		return json == null ? new PublishingClient() : Serializer.deserializePublishingClient(json);
	}

	public int getReconnectAfter()
	{
		return _reconnectAfter;
	}
}

// Stand-in for the messaging library's NotifyReceiveArgs, written from its callers.
package fm.websync;

public class NotifyReceiveArgs extends BaseOutputArgs
{
	private int _reconnectAfter;
	String __dataJson;
	byte[] __dataBytes;
	ConnectionType __connectionType;

	public NotifyReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		__dataJson = dataJson;
		__dataBytes = dataBytes;
		__connectionType = connectionType;
		_reconnectAfter = reconnectAfter;
	}

	public int getReconnectAfter()
	{
		return _reconnectAfter;
	}

	public String getDataJson()
	{
		return __dataJson;
	}
}

// Stand-in for the messaging library's JoinReceiveArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;
import fm.websync.ConnectionType;

public class JoinReceiveArgs extends BaseOutputArgs
{
	ChatUser __publishingUser;
	String __userId;
	String __userNickname;
	private String _channel;
	private String _dataJson;
	private byte[] _dataBytes;
	private ConnectionType _connectionType;
	private int _reconnectAfter;

	public JoinReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		_channel = channel;
		_dataJson = dataJson;
		_dataBytes = dataBytes;
		_connectionType = connectionType;
		_reconnectAfter = reconnectAfter;
	}

	public String getDataJson()
	{
		return _dataJson;
	}

	public ChatUser getPublishingUser()
	{
		return __publishingUser;
	}
}

// Stand-in for the messaging library's Message, written from its callers. Its JSON form is
// fm/websync/Serializer.java's; properties that it has no key for stay on this side, but for the
// tag, which travels as the "fm.tag" extension.
package fm.websync;

import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.NullableInteger;

public class Message extends Extensible
{
	byte[] __dataBytes;
	String __dataJson;
	private NullableBoolean _acknowledgement;
	private Advice _advice;
	private String _bayeuxChannel;
	private String[] _channels;
	private NullableGuid _clientId = new NullableGuid(null);
	private NullableConnectionType _connectionType = new NullableConnectionType(null);
	private NullableBoolean _disableBinary;
	private String _error;
	private String _id;
	private NullableGuid _lastClientId;
	private NullableGuid _lastSessionId;
	private String _minimumVersion;
	private Record[] _records;
	private Message[] _serverActions;
	private NullableInteger _serverTimeout = new NullableInteger(null);
	private NullableGuid _sessionId = new NullableGuid(null);
	private boolean _successful;
	private ConnectionType[] _supportedConnectionTypes;
	private NullableDate _timestamp = new NullableDate(null);
	private boolean _validate;
	private String _version;

	public Message()
	{
	}

	public Message(String bayeuxChannel)
	{
		_bayeuxChannel = bayeuxChannel;
	}

	public static Message fromJson(String json) throws Exception
	{
		return Serializer.deserializeMessage(json);
	}

	/** The channel a publication goes to: the Bayeux channel, less /service for a service call, and none for a meta message. */
	public String getChannel()
	{
		if (_bayeuxChannel != null && _bayeuxChannel.startsWith("/service/"))
		{
			return _bayeuxChannel.substring("/service".length());
		}
		return _bayeuxChannel == null || _bayeuxChannel.startsWith("/meta/") ? null : _bayeuxChannel;
	}

	public byte[] getDataBytes()
	{
		return __dataBytes;
	}

	public String getDataJson()
	{
		return __dataJson;
	}

	public void setDataJson(String value)
	{
		__dataJson = value;
	}

	public MessageType getType()
	{
		String channel = _bayeuxChannel == null ? "" : _bayeuxChannel;
		return channel.equals("/meta/bind") ? MessageType.Bind : channel.equals("/meta/unbind") ? MessageType.Unbind
			: channel.equals("/meta/subscribe") ? MessageType.Subscribe : channel.equals("/meta/unsubscribe") ? MessageType.Unsubscribe : null;
	}

	public boolean isConnect()
	{
		return "/meta/handshake".equals(_bayeuxChannel);
	}

	public void setAcknowledgement(NullableBoolean value)
	{
		_acknowledgement = value;
	}

	public Advice getAdvice()
	{
		return _advice;
	}

	public void setAdvice(Advice value)
	{
		_advice = value;
	}

	public String getBayeuxChannel()
	{
		return _bayeuxChannel;
	}

	public void setBayeuxChannel(String value)
	{
		_bayeuxChannel = value;
	}

	public String[] getChannels()
	{
		return _channels;
	}

	public void setChannels(String[] value)
	{
		_channels = value;
	}

	public NullableGuid getClientId()
	{
		return _clientId;
	}

	public void setClientId(NullableGuid value)
	{
		_clientId = value;
	}

	public NullableConnectionType getConnectionType()
	{
		return _connectionType;
	}

	public void setConnectionType(NullableConnectionType value)
	{
		_connectionType = value;
	}

	public void setDisableBinary(NullableBoolean value)
	{
		_disableBinary = value;
	}

	public String getError()
	{
		return _error;
	}

	public void setError(String value)
	{
		_error = value;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String value)
	{
		_id = value;
	}

	public void setLastClientId(NullableGuid value)
	{
		_lastClientId = value;
	}

	public void setLastSessionId(NullableGuid value)
	{
		_lastSessionId = value;
	}

	public String getMinimumVersion()
	{
		return _minimumVersion;
	}

	public void setMinimumVersion(String value)
	{
		_minimumVersion = value;
	}

	public Record[] getRecords()
	{
		return _records;
	}

	public void setRecords(Record[] value)
	{
		_records = value;
	}

	public Message[] getServerActions()
	{
		return _serverActions;
	}

	public NullableInteger getServerTimeout()
	{
		return _serverTimeout;
	}

	public NullableGuid getSessionId()
	{
		return _sessionId;
	}

	public void setSessionId(NullableGuid value)
	{
		_sessionId = value;
	}

	public boolean getSuccessful()
	{
		return _successful;
	}

	public void setSuccessful(boolean value)
	{
		_successful = value;
	}

	public ConnectionType[] getSupportedConnectionTypes()
	{
		return _supportedConnectionTypes;
	}

	public void setSupportedConnectionTypes(ConnectionType[] value)
	{
		_supportedConnectionTypes = value;
	}

	/** The tag of a subscribe or unsubscribe, which the server echoes in its reply's "fm.tag" extension. */
	public String getTag() throws Exception
	{
		return fm.Serializer.deserializeString(getExtensionValueJson("fm.tag"));
	}

	public NullableDate getTimestamp()
	{
		return _timestamp;
	}

	public void setTimestamp(NullableDate value)
	{
		_timestamp = value;
	}

	public void setValidate(boolean value)
	{
		_validate = value;
	}

	public String getVersion()
	{
		return _version;
	}

	public void setVersion(String value)
	{
		_version = value;
	}
}

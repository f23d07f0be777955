// Stand-in for the messaging library's WebSocketWebRequestTransfer, written from its callers. It
// holds the settings; since fm.WebSocket.getExists() is false, nothing opens it, and open or send
// report that no WebSocket is available.
package fm;

import java.util.HashMap;

public class WebSocketWebRequestTransfer
{
	private int _handshakeTimeout;
	private SingleAction<WebSocketOpenFailureArgs> _onOpenFailure;
	private SingleAction<WebSocketOpenSuccessArgs> _onOpenSuccess;
	private SingleAction<HttpRequestCreatedArgs> _onRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onResponseReceived;
	private SingleAction<WebSocketStreamFailureArgs> _onStreamFailure;
	private Object _sender;
	private String _url;

	public int getHandshakeTimeout()
	{
		return _handshakeTimeout;
	}

	public void setHandshakeTimeout(int value)
	{
		_handshakeTimeout = value;
	}

	public SingleAction<WebSocketOpenFailureArgs> getOnOpenFailure()
	{
		return _onOpenFailure;
	}

	public void setOnOpenFailure(SingleAction<WebSocketOpenFailureArgs> value)
	{
		_onOpenFailure = value;
	}

	public SingleAction<WebSocketOpenSuccessArgs> getOnOpenSuccess()
	{
		return _onOpenSuccess;
	}

	public void setOnOpenSuccess(SingleAction<WebSocketOpenSuccessArgs> value)
	{
		_onOpenSuccess = value;
	}

	public SingleAction<HttpRequestCreatedArgs> getOnRequestCreated()
	{
		return _onRequestCreated;
	}

	public void setOnRequestCreated(SingleAction<HttpRequestCreatedArgs> value)
	{
		_onRequestCreated = value;
	}

	public SingleAction<HttpResponseReceivedArgs> getOnResponseReceived()
	{
		return _onResponseReceived;
	}

	public void setOnResponseReceived(SingleAction<HttpResponseReceivedArgs> value)
	{
		_onResponseReceived = value;
	}

	public SingleAction<WebSocketStreamFailureArgs> getOnStreamFailure()
	{
		return _onStreamFailure;
	}

	public void setOnStreamFailure(SingleAction<WebSocketStreamFailureArgs> value)
	{
		_onStreamFailure = value;
	}

	public Object getSender()
	{
		return _sender;
	}

	public void setSender(Object value)
	{
		_sender = value;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String value)
	{
		_url = value;
	}

	public void open(HashMap<String, String> headers) throws Exception
	{
		throw new Exception("No WebSocket is available.");
	}

	public HttpResponseArgs send(HttpRequestArgs requestArgs) throws Exception
	{
		throw new Exception("No WebSocket is available.");
	}

	public void sendAsync(HttpRequestArgs requestArgs, SingleAction<HttpResponseArgs> callback) throws Exception
	{
		throw new Exception("No WebSocket is available.");
	}

	public void shutdown() throws Exception
	{
	}
}

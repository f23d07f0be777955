// Stand-in for the messaging library's MessageRequestArgs, written from its callers.
package fm.websync;

import fm.Dynamic;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;

import java.util.HashMap;

public class MessageRequestArgs extends Dynamic
{
	private HashMap<String, String> _headers;
	private Message[] _messages;
	private SingleAction<HttpRequestCreatedArgs> _onHttpRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onHttpResponseReceived;
	private SingleAction<MessageRequestCreatedArgs> _onRequestCreated;
	private SingleAction<MessageResponseReceivedArgs> _onResponseReceived;
	private Object _sender;
	private int _timeout;
	private String _url;

	public MessageRequestArgs(HashMap<String, String> headers)
	{
		_headers = headers;
	}

	public HashMap<String, String> getHeaders()
	{
		return _headers;
	}

	public Message[] getMessages()
	{
		return _messages;
	}

	public void setMessages(Message[] value)
	{
		_messages = value;
	}

	public void setOnHttpRequestCreated(SingleAction<HttpRequestCreatedArgs> value)
	{
		_onHttpRequestCreated = value;
	}

	public void setOnHttpResponseReceived(SingleAction<HttpResponseReceivedArgs> value)
	{
		_onHttpResponseReceived = value;
	}

	public void setOnRequestCreated(SingleAction<MessageRequestCreatedArgs> value)
	{
		_onRequestCreated = value;
	}

	public void setOnResponseReceived(SingleAction<MessageResponseReceivedArgs> value)
	{
		_onResponseReceived = value;
	}

	public void setSender(Object value)
	{
		_sender = value;
	}

	public int getTimeout()
	{
		return _timeout;
	}

	public void setTimeout(int value)
	{
		_timeout = value;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String value)
	{
		_url = value;
	}
}

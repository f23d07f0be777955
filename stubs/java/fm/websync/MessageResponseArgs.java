// Stand-in for the messaging library's MessageResponseArgs, written from its callers.
package fm.websync;

import fm.Dynamic;

public class MessageResponseArgs extends Dynamic
{
	private Exception _exception;
	private Message[] _messages;
	private MessageRequestArgs _requestArgs;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public Message[] getMessages()
	{
		return _messages;
	}

	public void setMessages(Message[] value)
	{
		_messages = value;
	}

	public MessageRequestArgs getRequestArgs()
	{
		return _requestArgs;
	}

	public void setRequestArgs(MessageRequestArgs value)
	{
		_requestArgs = value;
	}
}

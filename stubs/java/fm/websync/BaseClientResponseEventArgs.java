// Stand-in for the messaging library's BaseClientResponseEventArgs, written from its callers.
package fm.websync;

public abstract class BaseClientResponseEventArgs extends BaseClientEventArgs
{
	private Exception _exception;
	private Message _response;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public Message getResponse()
	{
		return _response;
	}

	public void setResponse(Message value)
	{
		_response = value;
	}
}

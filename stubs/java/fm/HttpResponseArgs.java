// Stand-in for the messaging library's HttpResponseArgs, written from its callers.
package fm;

public class HttpResponseArgs extends Dynamic
{
	private Exception _exception;
	private HttpRequestArgs _requestArgs;
	private String _textContent;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public HttpRequestArgs getRequestArgs()
	{
		return _requestArgs;
	}

	public void setRequestArgs(HttpRequestArgs value)
	{
		_requestArgs = value;
	}

	public String getTextContent()
	{
		return _textContent;
	}

	public void setTextContent(String value)
	{
		_textContent = value;
	}
}

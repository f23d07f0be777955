// Stand-in for the messaging library's HttpRequestArgs, written from its callers.
package fm;

import java.util.HashMap;

public class HttpRequestArgs extends Dynamic
{
	private HashMap<String, String> _headers;
	private String _textContent;
	private int _timeout;
	private String _url;

	public HashMap<String, String> getHeaders()
	{
		return _headers;
	}

	public void setHeaders(HashMap<String, String> value)
	{
		_headers = value;
	}

	public String getTextContent()
	{
		return _textContent;
	}

	public void setTextContent(String value)
	{
		_textContent = value;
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

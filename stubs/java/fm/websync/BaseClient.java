// Stand-in for the messaging library's BaseClient, written from its callers.
package fm.websync;

import fm.Dynamic;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;

import java.util.HashMap;

public abstract class BaseClient extends Dynamic
{
	private int _requestTimeout = 15000;
	private String _requestUrl;

	public BaseClient(String requestUrl) throws Exception
	{
		if (requestUrl == null)
		{
			throw new Exception("requestUrl cannot be null.");
		}
		_requestUrl = fm.HttpTransfer.replaceWildcards(requestUrl);
	}

	public HashMap<String, String> createHeaders()
	{
		return new HashMap<String, String>();
	}

	public ConcurrencyMode getConcurrencyMode()
	{
		return null;
	}

	public boolean getDisableBinary()
	{
		return false;
	}

	public int getRequestTimeout()
	{
		return _requestTimeout;
	}

	public String getRequestUrl()
	{
		return _requestUrl;
	}

	void internalOnHttpRequestCreated(HttpRequestCreatedArgs args)
	{
	}

	void internalOnHttpResponseReceived(HttpResponseReceivedArgs args)
	{
	}

	void internalOnRequestCreated(MessageRequestCreatedArgs args)
	{
	}

	void internalOnResponseReceived(MessageResponseReceivedArgs args)
	{
	}

	/** Returns whether a handler took the exception; none is registered here, so it is always false. */
	public boolean raiseUnhandledException(Exception exception)
	{
		return false;
	}
}

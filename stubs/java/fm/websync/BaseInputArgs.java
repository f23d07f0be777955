// Stand-in for the messaging library's BaseInputArgs, written from its callers.
package fm.websync;

import fm.NullableBoolean;
import fm.NullableInteger;

public abstract class BaseInputArgs extends Extensible
{
	private boolean _isRetry;
	private NullableInteger _requestTimeout = new NullableInteger(null);
	private String _requestUrl;
	private NullableBoolean _synchronous = new NullableBoolean();

	public boolean getIsRetry()
	{
		return _isRetry;
	}

	public void setIsRetry(boolean value)
	{
		_isRetry = value;
	}

	public NullableInteger getRequestTimeout()
	{
		return _requestTimeout;
	}

	public void setRequestTimeout(NullableInteger value)
	{
		_requestTimeout = value;
	}

	public String getRequestUrl()
	{
		return _requestUrl;
	}

	public void setRequestUrl(String value)
	{
		_requestUrl = value;
	}

	public NullableBoolean getSynchronous()
	{
		return _synchronous;
	}

	public void setSynchronous(NullableBoolean value)
	{
		_synchronous = value;
	}
}

// Stand-in for the messaging library's Advice, written from its callers.
package fm.websync;

public class Advice extends BaseAdvice
{
	private BaseAdvice _callbackPolling;
	private BaseAdvice _longPolling;
	private BaseAdvice _webSocket;

	public BaseAdvice getCallbackPolling()
	{
		return _callbackPolling;
	}

	public void setCallbackPolling(BaseAdvice value)
	{
		_callbackPolling = value;
	}

	public BaseAdvice getLongPolling()
	{
		return _longPolling;
	}

	public void setLongPolling(BaseAdvice value)
	{
		_longPolling = value;
	}

	public BaseAdvice getWebSocket()
	{
		return _webSocket;
	}

	public void setWebSocket(BaseAdvice value)
	{
		_webSocket = value;
	}
}

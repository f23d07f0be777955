// Stand-in for the messaging library's WebSocketWebRequestTransfer, written from its callers: it
// carries requests over one fm.WebSocket opened on the transfer's URL (http becomes ws), one at a
// time, each text frame received answering the request in flight.
package fm;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;

public class WebSocketWebRequestTransfer
{
	private int _handshakeTimeout;
	private SingleAction<WebSocketOpenFailureArgs> _onOpenFailure;
	private SingleAction<WebSocketOpenSuccessArgs> _onOpenSuccess;
	private SingleAction<HttpRequestCreatedArgs> _onRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onResponseReceived;
	private SingleAction<WebSocketStreamFailureArgs> _onStreamFailure;
	private Object _sender;
	private int _streamTimeout;
	private String _url;
	private HttpRequestArgs _pendingArgs;
	private SingleAction<HttpResponseArgs> _pendingCallback;
	private Timer _timer = new Timer(true);
	private WebSocket _webSocket;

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

	public int getStreamTimeout()
	{
		return _streamTimeout;
	}

	public void setStreamTimeout(int value)
	{
		_streamTimeout = value;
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
		_webSocket = new WebSocket(_url.replaceFirst("^http", "ws"));
		_webSocket.open(headers, _handshakeTimeout, args -> _onOpenSuccess.invoke(args), args -> _onOpenFailure.invoke(args), args ->
		{
			// The request in flight is dropped: the stream failure restarts the stream.
			takePending(new HttpResponseArgs(), null);
			_onStreamFailure.invoke(args);
		}, args ->
		{
			HttpResponseArgs responseArgs = new HttpResponseArgs();
			responseArgs.setTextContent(args.getTextMessage());
			SingleAction<HttpResponseArgs> callback = takePending(responseArgs, null);
			if (callback != null)
			{
				callback.invoke(responseArgs);
			}
		});
	}

	/** Hands back the callback of the request in flight (if it is the expected one) and forgets it. */
	private synchronized SingleAction<HttpResponseArgs> takePending(HttpResponseArgs responseArgs, HttpRequestArgs expected)
	{
		SingleAction<HttpResponseArgs> callback = _pendingCallback;
		if (callback == null || (expected != null && expected != _pendingArgs))
		{
			return null;
		}
		responseArgs.setRequestArgs(_pendingArgs);
		_pendingArgs = null;
		_pendingCallback = null;
		return callback;
	}

	public HttpResponseArgs send(HttpRequestArgs requestArgs) throws Exception
	{
		CompletableFuture<HttpResponseArgs> response = new CompletableFuture<HttpResponseArgs>();
		sendAsync(requestArgs, response::complete);
		return response.get();
	}

	public void sendAsync(final HttpRequestArgs requestArgs, SingleAction<HttpResponseArgs> callback) throws Exception
	{
		synchronized (this)
		{
			// One request is held at a time: a second sendAsync before the first is answered
			// replaces it, and the first callback is never called.
			_pendingArgs = requestArgs;
			_pendingCallback = callback;
		}
		_timer.schedule(new TimerTask()
		{
			public void run()
			{
				HttpResponseArgs responseArgs = new HttpResponseArgs();
				responseArgs.setException(new Exception("The WebSocket request timed out."));
				SingleAction<HttpResponseArgs> callback = takePending(responseArgs, requestArgs);
				if (callback != null)
				{
					callback.invoke(responseArgs);
				}
			}
		}, requestArgs.getTimeout());
		_webSocket.send(requestArgs.getTextContent());
	}

	public void shutdown() throws Exception
	{
		_timer.cancel();
		if (_webSocket != null)
		{
			_webSocket.close();
		}
	}
}

/*
 * Sends message batches over a web-socket transfer that the factory picks for the URL given to the
 * constructor. Every configuration getter and setter, open and shutdown forward to that one inner
 * transfer. sendMessages turns the message request into HTTP request args through the base class,
 * sends it and turns the HTTP response back into message response args. sendMessagesAsync does the
 * same without blocking: it stores the caller's callback on the HTTP request args, and the
 * completion handler reads it back from the response's request args.
 */
package fm.websync;

import fm.HttpRequestCreatedArgs;
import fm.HttpResponseArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;
import fm.WebSocketOpenFailureArgs;
import fm.WebSocketOpenSuccessArgs;
import fm.WebSocketStreamFailureArgs;

import java.util.HashMap;

public class WebSocketMessageTransfer extends fm.websync.MessageTransfer
{
	/**
	 * Key under which sendMessagesAsync stores the caller's callback on the HTTP request args;
	 * sendMessagesAsyncCallback reads it back with the same key, so the two must match.
	 */
	private String _callbackKey = "fm.websync.webSocketMessageTransfer.callback";
	
	/**
	 * Assigned once in the constructor; every other member of this class goes through it.
	 */
	private fm.WebSocketWebRequestTransfer _webSocketTransfer;
	
	public int getHandshakeTimeout()
	{
		return _webSocketTransfer.getHandshakeTimeout();
	}
	
	public SingleAction<WebSocketOpenFailureArgs> getOnOpenFailure()
	{
		return _webSocketTransfer.getOnOpenFailure();
	}
	
	public SingleAction<WebSocketOpenSuccessArgs> getOnOpenSuccess()
	{
		return _webSocketTransfer.getOnOpenSuccess();
	}
	
	public SingleAction<HttpRequestCreatedArgs> getOnRequestCreated()
	{
		return _webSocketTransfer.getOnRequestCreated();
	}
	
	public SingleAction<HttpResponseReceivedArgs> getOnResponseReceived()
	{
		return _webSocketTransfer.getOnResponseReceived();
	}
	
	public SingleAction<WebSocketStreamFailureArgs> getOnStreamFailure()
	{
		return _webSocketTransfer.getOnStreamFailure();
	}
	
	public Object getSender()
	{
		return _webSocketTransfer.getSender();
	}
	
	public int getStreamTimeout()
	{
		return _webSocketTransfer.getStreamTimeout();
	}
	
	public String getUrl()
	{
		return _webSocketTransfer.getUrl();
	}
	
	public void open(HashMap<String, String> args) throws Exception
	{
		_webSocketTransfer.open(args);
	}
	
	@Override
	public fm.websync.MessageResponseArgs sendMessages(fm.websync.MessageRequestArgs args) throws Exception
	{
		// The base class converts between message args and HTTP args in both directions, so this
		// method only adds the blocking send between the two conversions.
		fm.HttpRequestArgs httpArgs = super.messageRequestArgsToHttpRequestArgs(args);
		return super.httpResponseArgsToMessageResponseArgs(_webSocketTransfer.send(httpArgs));
	}
	
	@Override
	public void sendMessagesAsync(fm.websync.MessageRequestArgs args, SingleAction<fm.websync.MessageResponseArgs> callback) throws Exception
	{
		fm.HttpRequestArgs httpArgs = super.messageRequestArgsToHttpRequestArgs(args);
		// The callback travels with the request so the completion handler can find it from the
		// response args alone.
		httpArgs.setDynamicValue(_callbackKey, callback);
		
		// Inside the anonymous class `this` would mean the SingleAction, so the outer instance is
		// kept in a local for the handler to use.
		fm.websync.WebSocketMessageTransfer messageTransfer = this;
		_webSocketTransfer.sendAsync(httpArgs, new SingleAction<HttpResponseArgs>()
		{
			public void invoke(HttpResponseArgs responseArgs)
			{
				try
				{
					messageTransfer.sendMessagesAsyncCallback(responseArgs);
				}
				catch (Exception ex)
				{
					// The caller still gets its response, carrying the failure.
					fm.websync.MessageResponseArgs failedArgs = new fm.websync.MessageResponseArgs();
					// The original message request args are attached so the caller can tell which
					// request failed.
					failedArgs.setRequestArgs(args);
					failedArgs.setException(ex);
					callback.invoke(failedArgs);
				}
			}
		});
	}
	
	@SuppressWarnings(value = "unchecked")
	private void sendMessagesAsyncCallback(HttpResponseArgs args) throws Exception
	{
		// If no callback was stored under the key, invoke throws a NullPointerException, which the
		// handler in sendMessagesAsync catches and reports as a failed response.
		SingleAction<fm.websync.MessageResponseArgs> callback = (SingleAction<fm.websync.MessageResponseArgs>)args.getRequestArgs().getDynamicValue(_callbackKey);
		callback.invoke(super.httpResponseArgsToMessageResponseArgs(args));
	}
	
	public void setHandshakeTimeout(int value)
	{
		_webSocketTransfer.setHandshakeTimeout(value);
	}
	
	public void setOnOpenFailure(SingleAction<WebSocketOpenFailureArgs> value)
	{
		_webSocketTransfer.setOnOpenFailure(value);
	}
	
	public void setOnOpenSuccess(SingleAction<WebSocketOpenSuccessArgs> value)
	{
		_webSocketTransfer.setOnOpenSuccess(value);
	}
	
	public void setOnRequestCreated(SingleAction<HttpRequestCreatedArgs> value)
	{
		_webSocketTransfer.setOnRequestCreated(value);
	}
	
	public void setOnResponseReceived(SingleAction<HttpResponseReceivedArgs> value)
	{
		_webSocketTransfer.setOnResponseReceived(value);
	}
	
	public void setOnStreamFailure(SingleAction<WebSocketStreamFailureArgs> value)
	{
		_webSocketTransfer.setOnStreamFailure(value);
	}
	
	public void setSender(Object value)
	{
		_webSocketTransfer.setSender(value);
	}
	
	public void setStreamTimeout(int value)
	{
		_webSocketTransfer.setStreamTimeout(value);
	}
	
	public void setUrl(String value)
	{
		_webSocketTransfer.setUrl(value);
	}
	
	/**
	 * Any exception from the inner transfer is discarded, so shutdown never throws.
	 */
	public void shutdown()
	{
		try
		{
			_webSocketTransfer.shutdown();
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * The factory chooses the transfer implementation for this URL; getUrl and setUrl later read
	 * and change the URL on that same inner transfer.
	 */
	public WebSocketMessageTransfer(String url)
	{
		_webSocketTransfer = fm.WebSocketTransferFactory.getWebSocketTransfer(url);
	}
}

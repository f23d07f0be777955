// Stand-in for the messaging library's WebSocket, written from its callers: one text WebSocket,
// handed on to the Java-WebSocket client. Its callbacks are the library's WebSocket*Args.
package fm;

import java.net.URI;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket
{
	private WebSocketClient _client;
	private boolean _closing;
	private boolean _opened;
	private URI _url;

	public static boolean getExists()
	{
		return true;
	}

	public WebSocket(String url) throws Exception
	{
		_url = new URI(url);
	}

	/**
	 * Opens the socket; the outcome arrives through onSuccess or onFailure. A close that this side
	 * did not ask for, after the open, goes to onStreamFailure.
	 */
	public void open(HashMap<String, String> headers, int timeout, final SingleAction<WebSocketOpenSuccessArgs> onSuccess, final SingleAction<WebSocketOpenFailureArgs> onFailure, final SingleAction<WebSocketStreamFailureArgs> onStreamFailure, final SingleAction<WebSocketReceiveArgs> onReceive)
	{
		_client = new WebSocketClient(_url, new Draft_6455(), headers == null ? new HashMap<String, String>() : headers, timeout)
		{
			@Override
			public void onOpen(ServerHandshake handshake)
			{
				_opened = true;
				onSuccess.invoke(new WebSocketOpenSuccessArgs());
			}

			@Override
			public void onMessage(String message)
			{
				WebSocketReceiveArgs args = new WebSocketReceiveArgs();
				args.setTextMessage(message);
				onReceive.invoke(args);
			}

			@Override
			public void onClose(int code, String reason, boolean remote)
			{
				if (!_opened)
				{
					WebSocketOpenFailureArgs args = new WebSocketOpenFailureArgs();
					args.setException(new Exception("WebSocket could not be opened: " + code + " " + reason));
					onFailure.invoke(args);
				}
				else if (!_closing)
				{
					WebSocketStreamFailureArgs args = new WebSocketStreamFailureArgs();
					args.setException(new Exception("WebSocket closed: " + code + " " + reason));
					onStreamFailure.invoke(args);
				}
			}

			@Override
			public void onError(Exception ex)
			{
			}
		};
		_client.setConnectionLostTimeout(0);
		_client.setDaemon(true);
		_client.connect();
	}

	public void send(String textMessage)
	{
		_client.send(textMessage);
	}

	public void close() throws Exception
	{
		_closing = true;
		if (_client != null)
		{
			_client.close();
		}
	}
}

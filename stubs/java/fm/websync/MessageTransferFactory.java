// Stand-in for the messaging library's MessageTransferFactory, written from its callers.
package fm.websync;

public class MessageTransferFactory
{
	public static MessageTransfer getHttpMessageTransfer()
	{
		return new HttpMessageTransfer();
	}

	public static WebSocketMessageTransfer getWebSocketMessageTransfer(String url)
	{
		return new WebSocketMessageTransfer(url);
	}
}

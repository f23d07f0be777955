// Stand-in for the messaging library's WebSocketTransferFactory, written from its callers.
package fm;

public class WebSocketTransferFactory
{
	public static WebSocketWebRequestTransfer getWebSocketTransfer(String url)
	{
		WebSocketWebRequestTransfer transfer = new WebSocketWebRequestTransfer();
		transfer.setUrl(url);
		return transfer;
	}
}

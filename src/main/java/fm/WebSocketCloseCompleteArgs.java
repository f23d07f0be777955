/*
 * Carries the reason text and WebSocket status code reported when a WebSocket close completes,
 * alongside the dynamic properties inherited from Dynamic.
 */
package fm;

public class WebSocketCloseCompleteArgs extends Dynamic {

	private String _reason;
	private WebSocketStatusCode _statusCode;

	
	public String getReason() {
		return _reason;
	}

	
	public WebSocketStatusCode getStatusCode() {
		return _statusCode;
	}

	
	public void setReason(String reason) {
		_reason = reason;
	}

	
	public void setStatusCode(WebSocketStatusCode statusCode) {
		_statusCode = statusCode;
	}

	
	
}

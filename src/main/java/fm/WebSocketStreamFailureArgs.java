/*
 * Carries the exception and WebSocket status code describing a failed WebSocket stream; both
 * fields stay null until set.
 */
package fm;

public class WebSocketStreamFailureArgs extends Dynamic {

	private Exception _exception;
	private WebSocketStatusCode _statusCode;
	
	
	public Exception getException() {
		return _exception;
	}
	
	
	public WebSocketStatusCode getStatusCode() {
		return _statusCode;
	}
	

	public void setException(Exception exception) {
		_exception = exception;
	}
	
	
	public void setStatusCode(WebSocketStatusCode statusCode) {
		_statusCode = statusCode;
	}

}

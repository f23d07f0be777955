/*
 * Holds one received WebSocket message, either as binary bytes or as text.
 */
package fm;

public class WebSocketReceiveArgs extends Dynamic {

	private byte[] _binaryMessage;
	private String _textMessage;

	
	public byte[] getBinaryMessage() {
		return _binaryMessage;
	}

	
	/**
	 * Reports text whenever a text message was set, regardless of any binary message.
	 */
	public boolean getIsText() {
		return getTextMessage() != null;
	}
	

	public String getTextMessage() {
		return _textMessage;
	}

	
	public void setBinaryMessage(byte[] binaryMessage) {
		_binaryMessage = binaryMessage;
	}
	
	
	public void setTextMessage(String textMessage) {
		_textMessage = textMessage;
	}

	
	
}

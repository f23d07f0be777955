// Stand-in for the messaging library's ClientRequest, written from its callers.
package fm.websync;

import fm.Dynamic;
import fm.SingleAction;

public class ClientRequest extends Dynamic
{
	private SingleAction<ClientResponseArgs> _callback;
	private Message _message;

	public SingleAction<ClientResponseArgs> getCallback()
	{
		return _callback;
	}

	public void setCallback(SingleAction<ClientResponseArgs> value)
	{
		_callback = value;
	}

	public Message getMessage()
	{
		return _message;
	}

	public void setMessage(Message value)
	{
		_message = value;
	}
}

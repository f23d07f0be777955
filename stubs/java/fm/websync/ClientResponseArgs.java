// Stand-in for the messaging library's ClientResponseArgs, written from its callers: one
// reply, or the data messages of a stream reply; a lone reply also reads as a one-item array.
package fm.websync;

import fm.Dynamic;

public class ClientResponseArgs extends Dynamic
{
	private Exception _exception;
	private Message[] _responses;

	/** The leading number of the reply's error text ("801:..."), or 0 when it has none. */
	public int getErrorCode()
	{
		String error = getResponse() == null ? null : getResponse().getError();
		String code = error == null ? "" : error.split(":", 2)[0].trim();
		return code.matches("\\d{1,9}") ? Integer.parseInt(code) : 0;
	}

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public Message getResponse()
	{
		return _responses == null || _responses.length == 0 ? null : _responses[0];
	}

	public void setResponse(Message value)
	{
		_responses = value == null ? null : new Message[] { value };
	}

	public Message[] getResponses()
	{
		return _responses;
	}

	public void setResponses(Message[] value)
	{
		_responses = value;
	}
}

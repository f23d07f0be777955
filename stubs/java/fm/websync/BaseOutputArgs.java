// Stand-in for the messaging library's BaseOutputArgs, written from its callers.
package fm.websync;

import fm.NullableDate;

public abstract class BaseOutputArgs extends Extensible
{
	private Client _client;
	private NullableDate _timestamp;

	public Client getClient()
	{
		return _client;
	}

	public void setClient(Client value)
	{
		_client = value;
	}

	public NullableDate getTimestamp()
	{
		return _timestamp;
	}

	public void setTimestamp(NullableDate value)
	{
		_timestamp = value;
	}
}

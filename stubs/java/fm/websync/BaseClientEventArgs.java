// Stand-in for the messaging library's BaseClientEventArgs, written from its callers.
package fm.websync;

import fm.Dynamic;

public abstract class BaseClientEventArgs extends Dynamic
{
	private Client _client;

	public Client getClient()
	{
		return _client;
	}

	public void setClient(Client value)
	{
		_client = value;
	}
}

// Stand-in for the messaging library's NotifyingClient, written from its callers.
package fm.websync;

import fm.NullableGuid;

import java.util.HashMap;

public class NotifyingClient
{
	private HashMap<String, Record> _boundRecords;
	private NullableGuid _clientId = new NullableGuid(null);

	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}

	public void setBoundRecords(HashMap<String, Record> value)
	{
		_boundRecords = value;
	}

	public NullableGuid getClientId()
	{
		return _clientId;
	}

	public void setClientId(NullableGuid value)
	{
		_clientId = value;
	}
}

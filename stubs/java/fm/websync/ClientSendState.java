// Stand-in for the messaging library's ClientSendState, written from its callers.
package fm.websync;

import java.util.HashMap;

public class ClientSendState
{
	private boolean _isStream;
	private HashMap<String, ClientRequest> _requestMapping;
	private ClientRequest[] _requests;

	public boolean getIsStream()
	{
		return _isStream;
	}

	public void setIsStream(boolean value)
	{
		_isStream = value;
	}

	public HashMap<String, ClientRequest> getRequestMapping()
	{
		return _requestMapping;
	}

	public void setRequestMapping(HashMap<String, ClientRequest> value)
	{
		_requestMapping = value;
	}

	public ClientRequest[] getRequests()
	{
		return _requests;
	}

	public void setRequests(ClientRequest[] value)
	{
		_requests = value;
	}
}

// Stand-in for the messaging library's ChatUser, written from its callers.
package fm.websync.chat;

import fm.NullableGuid;
import fm.websync.Record;

import java.util.HashMap;

public class ChatUser
{
	private String _userId;
	private String _userNickname;
	private NullableGuid _clientId;
	private HashMap<String, Record> _boundRecords;
	private HashMap<String, HashMap<String, Record>> _clientSet;

	public ChatUser(String userId, String userNickname, NullableGuid clientId, HashMap<String, Record> boundRecords)
	{
		_userId = userId;
		_userNickname = userNickname;
		_clientId = clientId;
		_boundRecords = boundRecords;
	}

	public String getUserId()
	{
		return _userId;
	}

	public void loadClientSet(HashMap<String, HashMap<String, Record>> clientSet)
	{
		_clientSet = clientSet;
	}

	public String getUserNickname()
	{
		return _userNickname;
	}
}

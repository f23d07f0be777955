// Stand-in for the messaging library's UserJoinArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class UserJoinArgs extends BaseOutputArgs
{
	ChatUser __joinedUser;
	String __userId;
	String __userNickname;
	private String _channel;
	private SubscribedClient _client;

	public UserJoinArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_client = client;
	}

	public ChatUser getJoinedUser()
	{
		return __joinedUser;
	}
}

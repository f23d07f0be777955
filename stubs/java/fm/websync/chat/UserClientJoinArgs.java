// Stand-in for the messaging library's UserClientJoinArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class UserClientJoinArgs extends BaseOutputArgs
{
	ChatUser __joinedUser;
	String __userId;
	String __userNickname;
	private String _channel;
	private SubscribedClient _client;

	public UserClientJoinArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_client = client;
	}
}

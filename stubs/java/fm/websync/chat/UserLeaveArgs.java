// Stand-in for the messaging library's UserLeaveArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class UserLeaveArgs extends BaseOutputArgs
{
	ChatUser __leftUser;
	String __userId;
	String __userNickname;
	private String _channel;
	private SubscribedClient _client;

	public UserLeaveArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_client = client;
	}

	public ChatUser getLeftUser()
	{
		return __leftUser;
	}
}

// Stand-in for the messaging library's UserClientLeaveArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;
import fm.websync.SubscribedClient;

public class UserClientLeaveArgs extends BaseOutputArgs
{
	String __userNickname;
	String __userId;
	ChatUser __leftUser;
	private String _channel;
	private SubscribedClient _client;

	public UserClientLeaveArgs(String channel, SubscribedClient client)
	{
		_channel = channel;
		_client = client;
	}
}

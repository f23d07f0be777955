// Stand-in for the messaging library's JoinSuccessArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class JoinSuccessArgs extends BaseOutputArgs
{
	String[] __channels;
	boolean __isRejoin;
	String __userId;
	String __userNickname;
	ChatUser[] __users;

	public ChatUser[] getUsers()
	{
		return __users;
	}
}

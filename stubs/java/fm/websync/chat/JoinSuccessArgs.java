// Stand-in for the messaging library's JoinSuccessArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class JoinSuccessArgs extends BaseOutputArgs
{
	ChatUser[] __users;
	String __userNickname;
	String __userId;
	boolean __isRejoin;
	String[] __channels;
}

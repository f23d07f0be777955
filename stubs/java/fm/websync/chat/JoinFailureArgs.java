// Stand-in for the messaging library's JoinFailureArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

public class JoinFailureArgs extends BaseFailureArgs
{
	String[] __channels;
	boolean __isRejoin;
	String __userId;
	String __userNickname;
}
